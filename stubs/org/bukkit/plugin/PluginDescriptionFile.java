// Stand-in for the Bukkit API (not served by any registry): what plugin.yml says of the plug-in.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> map;

    public PluginDescriptionFile(InputStream stream) {
        this.map = new Yaml().load(stream);
    }

    public String getName() {
        return String.valueOf(map.get("name"));
    }

    public String getVersion() {
        return String.valueOf(map.get("version"));
    }

    public String getMain() {
        return String.valueOf(map.get("main"));
    }

    /** Each command's name with its settings (permission, usage ...). */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object commands = map.get("commands");
        return commands == null ? new LinkedHashMap<>() : (Map<String, Map<String, Object>>) commands;
    }
}
