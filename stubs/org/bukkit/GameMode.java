// Stand-in for the Bukkit API (not served by any registry).
package org.bukkit;

public enum GameMode {
    SURVIVAL, CREATIVE
}
