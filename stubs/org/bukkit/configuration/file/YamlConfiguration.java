// Stand-in for the Bukkit API (not served by any registry): a YAML file, read and written by
// SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        return new Yaml(options);
    }

    @Override
    public String saveToString() {
        return map.isEmpty() ? "" : yaml().dump(toMap());
    }

    @Override
    public void loadFromString(String contents) {
        map.clear();
        Object loaded = yaml().load(contents);
        if (loaded instanceof Map)
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) loaded).entrySet())
                set(String.valueOf(entry.getKey()), entry.getValue());
    }

    /** Reads the file; a missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists())
                config.loadFromString(Files.readString(file.toPath()));
        } catch (IOException | RuntimeException ex) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }
}
