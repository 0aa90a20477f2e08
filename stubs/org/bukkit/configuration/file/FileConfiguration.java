// Stand-in for the Bukkit API (not served by any registry): a configuration kept in a file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    public abstract String saveToString();

    public abstract void loadFromString(String contents);

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        java.nio.file.Files.writeString(file.toPath(), saveToString());
    }
}
