// Stand-in for the Bukkit API (not served by any registry).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

/**
 * setTarget with a non-living entity throws ClassCastException here; Bukkit ignores it.
 */
public class EntityTargetLivingEntityEvent extends EntityEvent implements Cancellable {
    private LivingEntity target;
    private boolean cancel;

    public EntityTargetLivingEntityEvent(Entity entity, LivingEntity target) {
        super(entity);
        this.target = target;
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(Entity target) {
        this.target = (LivingEntity) target;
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
