/*
 * Implements a chestplate enchant that periodically summons zombies bound to the holder and steers
 * how they fight. The update cycle picks ground spots near the holder, marks them with dirt
 * particles, and spawns zombies there on the next spawn round. Each zombie carries ENTITY_OWNER
 * metadata naming the holder and is listed in ownedEntityMapList. A listener registered in the
 * constructor reads that metadata to turn zombies away from their owner, to cancel hits between an
 * owner and its zombies, and to kill zombies when their owner dies or quits.
 */
package calberex.minecraft.cenchants.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;

import calberex.minecraft.cenchants.CustomEnchantsMain;
import calberex.minecraft.cenchants.base.SwitchableUpdatingEnchantType;
import calberex.minecraft.cenchants.handler.DefaultTriggers;
import calberex.minecraft.cenchants.handler.EnchantBinding;
import calberex.minecraft.cenchants.handler.EnchantUtil;

final class NecromancyEnchantType extends SwitchableUpdatingEnchantType<Object> {
    /**
     * Owner to the zombies it summoned. The spawn round adds to it, killOwnedEntities drops a
     * whole owner's entry, and onDeath removes single dead zombies.
     */
    private Map<LivingEntity, List<Creature>> ownedEntityMapList = new HashMap<>();
    /**
     * A spawn round happens when count modulo this value is 0: with 16, once every 16 cycles that
     * are not skipped by the cooldown.
     */
    float entitySpawnRate = 16;
    int spawnAmountBase = 0;
    int spawnAmountMultiplier = 1;
    int maxSpawnAmountBase = 1;
    int maxSpawnAmountMultiplier = 2;

    NecromancyEnchantType(String name, int maxLevel, long updateRate, String ...vars) {
        super(name, maxLevel, updateRate, vars);
        DefaultTriggers.SNEAK_TOGGLE_TRIGGER.registerNoDataEnchant(this, EnchantBinding.ACTIVE_ITEMS);
        applicableTypes.add("CHESTPLATE");
        classification = "Primary";
        enchantmentChance = 2;
        description = "After a short charge, zombies are summoned to assist the player. " +
                "Zombies will attack any nearby monsters or enemy players.";
        usage = "Hold SHIFT";
        Bukkit.getPluginManager().registerEvents(new Listener() {
            // Acts only for entities with owner metadata. When such a zombie targets its owner,
            // the target becomes the closest player or monster within 32 blocks that the zombie
            // may attack, or null when none qualifies. Other targets the owner may not attack are
            // left unchanged.
            @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
            public void onEvent(EntityTargetLivingEntityEvent event) {
                if (!(event.getEntity() instanceof LivingEntity)) {
                    return;
                }
                LivingEntity entOwner = getOwnerFromMetadata((LivingEntity)event.getEntity());
                if (entOwner == null || event.getTarget() == null) {
                    return;
                }

                if (entOwner.equals(event.getTarget())
                        || !EnchantUtil.canAttack(entOwner, event.getTarget())) {
                    if (event.getTarget().getUniqueId().equals(entOwner.getUniqueId())) {
                        int targetDistance = 32;
                        LivingEntity nearest = null;
                        // Starting at 32 squared keeps matches inside a 32-block sphere, and
                        // comparing squared distances avoids square roots.
                        double nearestDistanceSquared = targetDistance * targetDistance;
                        for (Entity nearby : event.getEntity().getNearbyEntities(targetDistance, targetDistance, targetDistance)) {
                            if (nearby instanceof LivingEntity && !entOwner.equals(nearby)
                                    && (nearby instanceof Player || nearby instanceof Monster)) {

                                double distanceSquared = nearby.getLocation().distanceSquared(event.getEntity().getLocation());

                                if (nearestDistanceSquared > distanceSquared
                                        && EnchantUtil.canAttack((LivingEntity)event.getEntity(), nearby)) {
                                    nearest = (LivingEntity)nearby;
                                    nearestDistanceSquared = distanceSquared;
                                }
                            }
                        }
                        event.setTarget(nearest);
                    }
                }
            }
            // Maps both sides to their owners, so a zombie's hit counts as its owner's hit and a
            // hit on a zombie counts as a hit on its owner. Fights with no owned entity on either
            // side are skipped. Otherwise the hit is cancelled when both sides resolve to the same
            // entity, as when a zombie strikes its owner, or when canAttack refuses.
            @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
            public void onDamage(EntityDamageByEntityEvent event) {
                if (!(event.getEntity() instanceof LivingEntity)) {
                    return;
                }
                LivingEntity attacker = EnchantUtil.getAttacker(event.getDamager());
                if (attacker == null) {
                    return;
                }

                LivingEntity attackerOwner = getOwnerFromMetadata(attacker);
                if (attackerOwner != null) {
                    attacker = attackerOwner;
                }
                LivingEntity defender = (LivingEntity)event.getEntity();
                LivingEntity defenderOwner = getOwnerFromMetadata(defender);
                if (defenderOwner != null) {
                    defender = defenderOwner;
                }
                if (attackerOwner == null && defenderOwner == null) {
                    return;
                }
                if (cannotAttackEntityOwner(attacker, defender)) {
                    event.setCancelled(true);
                }
            }
            // A dying owner loses its zombies first. A dying zombie is dropped from its owner's
            // list, so the cap in the spawn round counts only living ones.
            @EventHandler
            public void onDeath(EntityDeathEvent event) {
                killOwnedEntities(event.getEntity());
                LivingEntity owner = getOwnerFromMetadata(event.getEntity());
                if (owner == null) {
                    return;
                }
                getEntitiesFor(owner).remove(event.getEntity());
            }
            @EventHandler
            public void onQuit(PlayerQuitEvent event) {
                killOwnedEntities(event.getPlayer());
            }
        }, CustomEnchantsMain.get());
    }

    /**
     * Passes MELTING as the cause to canAttack. The Cowardice listener in the standard types skips
     * damage events with that cause.
     */
    boolean cannotAttackEntityOwner(LivingEntity attacker, LivingEntity entity) {
        return attacker != null
                && (attacker.equals(entity)
                || !EnchantUtil.canAttack(attacker, entity, EntityDamageEvent.DamageCause.MELTING));
    }

    /**
     * Returns the first ENTITY_OWNER value set by this plugin, cast to LivingEntity, or null.
     * Values that other plugins attach under the same key are ignored.
     */
    LivingEntity getOwnerFromMetadata(LivingEntity entity) {
        List<MetadataValue> metadata = entity.getMetadata("ENTITY_OWNER");

        for (MetadataValue value : metadata) {
            if (value.getOwningPlugin().equals(CustomEnchantsMain.get())) {
                return (LivingEntity)value.value();
            }
        }
        return null;
    }

    /**
     * The owner's entry is removed before the zombies are damaged. Any death handled during damage
     * therefore gets a fresh list from getEntitiesFor, not the one being iterated. 100000 damage
     * is far above a zombie's 20 health.
     */
    void killOwnedEntities(LivingEntity entity) {
        List<Creature> ownedEntityList = ownedEntityMapList.remove(entity);
        if (ownedEntityList != null) {
            for (LivingEntity ownedEntity : ownedEntityList) {
                ownedEntity.damage(100000);
            }
        }
    }

    List<Creature> getEntitiesFor(LivingEntity entity) {
        return ownedEntityMapList.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    /**
     * Returns 2 to 6 inclusive, since (int)(random * 5) is 0 to 4.
     */
    int getRandomOffset() {
        return ((int)(Math.random() * 5)) + 2;
    }

    @Override
    protected void onEnchantExecuteCycle(LivingEntity enchantHolder, Object data, int level, ItemStack enchantedItem, PersistentData persistentData) {
        Data necroData = (Data)persistentData.data;
        // After a round that queued spots, the next two cycles only count cooldown down from 2.
        // count does not advance meanwhile, so round spacing counts active cycles only.
        if (necroData.cooldown > 0) {
            necroData.cooldown--;
            return;
        }

        // The post-increment tests the old count, so the first cycle (count 0) is a round. It
        // spawns nothing because no spots are pending and only chooses them. Zombies therefore
        // appear one round after their spots are marked.
        if (necroData.count++ % entitySpawnRate == 0) {
            for (Location spawnLoc : necroData.nextSpawnLocs) {
                Creature entity = (Creature)enchantHolder.getWorld().spawnEntity(spawnLoc, EntityType.ZOMBIE);
                entity.setMetadata("ENTITY_OWNER",
                        new FixedMetadataValue(CustomEnchantsMain.get(), enchantHolder));
                getEntitiesFor(enchantHolder).add(entity);
            }
            necroData.nextSpawnLocs.clear();

            // The per-round amount is capped by the room left under the maximum, counting zombies
            // spawned just above. At level 2: min(0 + 2, 1 + 4 - owned). With 4 alive that is 1;
            // with 5 or more it is 0 or negative and no spots are queued.
            int spawnCount = Math.min(spawnAmountBase + (level * spawnAmountMultiplier),
                    (maxSpawnAmountBase + (level * maxSpawnAmountMultiplier)) - getEntitiesFor(enchantHolder).size());

            for (int i = 0; spawnCount > i; i++) {
                int xOffset = getRandomOffset();
                int zOffset = getRandomOffset();
                // i % 4 rotates through the quadrants (-,+), (+,-), (-,-), (+,+).
                if (i % 4 == 0) {
                    xOffset *= -1;
                } else if (i % 4 == 1) {
                    zOffset *= -1;
                } else if (i % 4 == 2) {
                    xOffset *= -1;
                    zOffset *= -1;
                }
                double yLoc = EnchantUtil.getGroundHeight(enchantHolder.getLocation(), xOffset, zOffset);
                necroData.nextSpawnLocs.add(yLoc == -1 ? enchantHolder.getLocation()
                        : new Location(enchantHolder.getWorld(),
                        enchantHolder.getLocation().getX() + xOffset,
                        yLoc,
                        enchantHolder.getLocation().getZ() + zOffset));
                necroData.cooldown = 2;
            }

        } else {
            // Between rounds, each pending spot with a non-air block beneath it shows 100
            // dirt-crack particles, marking where zombies will appear.
            for (Location spawnLoc : necroData.nextSpawnLocs) {
                if (spawnLoc.getBlock().getRelative(0, -1, 0).getType() == Material.AIR) {
                    continue;
                }
                spawnLoc.getWorld().spawnParticle(Particle.BLOCK_CRACK, spawnLoc, 100,
                        Material.DIRT.createBlockData());
            }
        }
    }

    @Override
    protected PersistentData createPersistentData() {
        return new PersistentData(new Data());
    }

    class Data {
        List<Location> nextSpawnLocs = new ArrayList<>();
        int count = 0;
        int cooldown = 0;
    }
}
