// Stand-in for the Bukkit API (not served by any registry): an entity with health (max 20) that
// damage lowers; at 0 an EntityDeathEvent fires and the entity goes.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

/**
 * Damage here lowers health directly, ignores the source and fires no EntityDamageEvent, unlike
 * Bukkit; max health is fixed at 20, and getAttribute gives a fresh instance worth 0 for every
 * attribute but max health.
 */
public class LivingEntity extends Entity implements ProjectileSource {
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final EntityEquipment equipment = new EntityEquipment();
    private double health = 20;

    public LivingEntity(EntityType type, Location location) {
        super(type, location);
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth())
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + ", not " + health);
        this.health = health;
        if (health == 0 && !isDead()) {
            Bukkit.getPluginManager().callEvent(new EntityDeathEvent(this));
            remove();
        }
    }

    public double getMaxHealth() {
        return 20;
    }

    public void damage(double amount) {
        setHealth(Math.max(0, health - amount));
    }

    public void damage(double amount, Entity source) {
        damage(amount);
    }

    public Location getEyeLocation() {
        return getLocation().add(0, 1.62, 0);
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        return new AttributeInstance(attribute == Attribute.GENERIC_MAX_HEALTH ? getMaxHealth() : 0);
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }
}
