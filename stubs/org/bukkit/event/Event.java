// Stand-in for the Bukkit API (not served by any registry).
package org.bukkit.event;

public abstract class Event {
    public HandlerList getHandlers() {
        return null;
    }
}
