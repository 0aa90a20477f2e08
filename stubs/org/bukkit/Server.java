// Stand-in for the Bukkit API (not served by any registry): the server as the plug-in sees it.
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ServicesManager getServicesManager();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(String name);

    Logger getLogger();

    File getUpdateFolderFile();
}
