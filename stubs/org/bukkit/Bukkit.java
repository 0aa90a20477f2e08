// Stand-in for the Bukkit API (not served by any registry): the static gateway to the running server.
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Player getPlayer(String name) {
        return server.getPlayer(name);
    }

    public static Logger getLogger() {
        return server.getLogger();
    }

    public static File getUpdateFolderFile() {
        return server.getUpdateFolderFile();
    }

    /**
     * The owner is ignored and no server is asked, unlike Bukkit, whose inventory keeps the given
     * holder.
     */
    public static Inventory createInventory(Object owner, int size, String title) {
        return new Inventory(size, title);
    }
}
