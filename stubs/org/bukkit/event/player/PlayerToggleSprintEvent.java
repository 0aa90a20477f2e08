// Stand-in for the Bukkit API (not served by any registry).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerToggleSprintEvent extends PlayerEvent implements Cancellable {
    private final boolean sprinting;
    private boolean cancel;

    public PlayerToggleSprintEvent(Player player, boolean sprinting) {
        super(player);
        this.sprinting = sprinting;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
