// Stand-in for the Bukkit API (not served by any registry).
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
