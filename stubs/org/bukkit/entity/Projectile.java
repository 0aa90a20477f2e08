// Stand-in for the Bukkit API (not served by any registry): an arrow in flight.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class Projectile extends Entity {
    private final ProjectileSource shooter;

    public Projectile(Location location, ProjectileSource shooter) {
        super(EntityType.ARROW, location);
        this.shooter = shooter;
    }

    public ProjectileSource getShooter() {
        return shooter;
    }
}
