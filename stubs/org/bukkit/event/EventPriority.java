// Stand-in for the Bukkit API (not served by any registry). Handlers run from LOWEST to MONITOR.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
