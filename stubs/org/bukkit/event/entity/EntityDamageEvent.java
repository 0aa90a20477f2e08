// Stand-in for the Bukkit API (not served by any registry).
package org.bukkit.event.entity;

import java.util.Map;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

/**
 * A modifier map without BASE gives damage 0 here, where Bukkit rejects it with an
 * IllegalArgumentException.
 */
public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private final DamageCause cause;
    private double damage;
    private boolean cancelled;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        super(damagee);
        this.cause = cause;
        this.damage = damage;
    }

    public EntityDamageEvent(Entity damagee, DamageCause cause, Map<DamageModifier, Double> modifiers) {
        this(damagee, cause, modifiers.getOrDefault(DamageModifier.BASE, 0.0));
    }

    public DamageCause getCause() {
        return cause;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    public enum DamageModifier {
        BASE
    }

    public enum DamageCause {
        ENTITY_ATTACK, PROJECTILE, MAGIC, MELTING, CUSTOM, ENTITY_EXPLOSION
    }
}
