// Stand-in for the Bukkit API (not served by any registry): a mob that can have a target.
package org.bukkit.entity;

import org.bukkit.Location;

public class Creature extends LivingEntity {
    private LivingEntity target;

    public Creature(EntityType type, Location location) {
        super(type, location);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }
}
