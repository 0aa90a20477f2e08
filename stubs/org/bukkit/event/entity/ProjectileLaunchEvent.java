// Stand-in for the Bukkit API (not served by any registry).
package org.bukkit.event.entity;

import org.bukkit.entity.Projectile;
import org.bukkit.event.Cancellable;

/**
 * getHandlers gives null here, unlike Bukkit's own handler list.
 */
public class ProjectileLaunchEvent extends EntityEvent implements Cancellable {
    private boolean cancel;

    public ProjectileLaunchEvent(Projectile projectile) {
        super(projectile);
    }

    @Override
    public Projectile getEntity() {
        return (Projectile) entity;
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
