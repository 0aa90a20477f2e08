// Stand-in for the Bukkit API (not served by any registry).
package org.bukkit.event.entity;

import java.util.Map;

import com.google.common.base.Function;
import org.bukkit.entity.Entity;

/**
 * Modifier functions are ignored and only BASE becomes the damage, unlike Bukkit.
 */
public class EntityDamageByEntityEvent extends EntityDamageEvent {
    private final Entity damager;

    public EntityDamageByEntityEvent(Entity damager, Entity damagee, DamageCause cause, double damage) {
        super(damagee, cause, damage);
        this.damager = damager;
    }

    public EntityDamageByEntityEvent(Entity damager, Entity damagee, DamageCause cause, Map<DamageModifier, Double> modifiers,
                                     Map<DamageModifier, ? extends Function<? super Double, Double>> modifierFunctions) {
        super(damagee, cause, modifiers);
        this.damager = damager;
    }

    public Entity getDamager() {
        return damager;
    }
}
