// Stand-in for the Bukkit API (not served by any registry): a tree of values addressed by
// dot-separated paths. A Map set as a value becomes a section.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A plain class here, where Bukkit has an interface, with no default values behind get and a fixed
 * dot as path separator; getStringList turns every list element into text by String.valueOf, so a
 * null becomes "null", while Bukkit keeps only strings and primitive wrappers.
 */
public class ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection)
                for (String sub : ((ConfigurationSection) entry.getValue()).getKeys(true))
                    keys.add(entry.getKey() + "." + sub);
        }
        return keys;
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0)
            return map.get(path);
        Object child = map.get(path.substring(0, dot));
        return child instanceof ConfigurationSection ? ((ConfigurationSection) child).get(path.substring(dot + 1)) : null;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            ConfigurationSection child = getConfigurationSection(key);
            if (child == null) {
                if (value == null)
                    return;
                child = createSection(key);
            }
            child.set(path.substring(dot + 1), value);
        } else if (value == null)
            map.remove(path);
        else if (value instanceof Map) {
            ConfigurationSection section = new ConfigurationSection();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                section.set(String.valueOf(entry.getKey()), entry.getValue());
            map.put(path, section);
        } else
            map.put(path, value);
    }

    public ConfigurationSection createSection(String path) {
        set(path, new LinkedHashMap<>());
        return getConfigurationSection(path);
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : false;
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public long getLong(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public double getDouble(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List)
            for (Object o : (List<?>) get(path))
                list.add(String.valueOf(o));
        return list;
    }

    /** The tree as plain maps and values, as YAML writes it. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet())
            out.put(entry.getKey(), entry.getValue() instanceof ConfigurationSection
                    ? ((ConfigurationSection) entry.getValue()).toMap() : entry.getValue());
        return out;
    }
}
