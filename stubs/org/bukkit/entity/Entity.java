// Stand-in for the Bukkit API (not served by any registry): an entity in the in-memory world. Place,
// velocity, fall distance, fire ticks and metadata are kept as set.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.util.Vector;

/**
 * Teleport always returns true and fires no event, where Bukkit can refuse, as when a player's
 * teleport event is cancelled; getNearbyEntities compares locations axis by axis rather than
 * bounding boxes, so an entity whose box reaches into range but whose location lies outside is
 * left out.
 */
public class Entity {
    private final EntityType type;
    private final UUID uniqueId = UUID.randomUUID();
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    private Location location;
    private Vector velocity = new Vector();
    private float fallDistance;
    private int fireTicks;
    private String customName;
    private boolean dead;

    public Entity(EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    public EntityType getType() {
        return type;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return customName != null ? customName : type.name();
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    public float getFallDistance() {
        return fallDistance;
    }

    public void setFallDistance(float fallDistance) {
        this.fallDistance = fallDistance;
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    /** Every other entity of the world whose distance on each axis is within the given one. */
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (Entity other : getWorld().getEntities()) {
            Location loc = other.location;
            if (other != this && Math.abs(loc.getX() - location.getX()) <= x && Math.abs(loc.getY() - location.getY()) <= y
                    && Math.abs(loc.getZ() - location.getZ()) <= z)
                nearby.add(other);
        }
        return nearby;
    }

    public void remove() {
        dead = true;
        getWorld().removeEntity(this);
    }

    public boolean isDead() {
        return dead;
    }

    /** False once the entity is gone from its world: dead, removed or logged off. */
    public boolean isValid() {
        return getWorld().getEntities().contains(this);
    }

    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
    }

    public List<MetadataValue> getMetadata(String key) {
        return new ArrayList<>(metadata.getOrDefault(key, new ArrayList<>()));
    }
}
