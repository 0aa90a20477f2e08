// Stand-in for the Bukkit API (not served by any registry).
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    PluginDescriptionFile getDescription();

    File getDataFolder();

    Logger getLogger();

    String getName();

    Server getServer();
}
