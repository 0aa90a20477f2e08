/*
 * Summons zombies around the wearer of this sneak-toggled chestplate enchant and stops those
 * zombies and their owner from fighting each other. Each summon gets ENTITY_OWNER metadata owned
 * by this plugin and is recorded in ownedEntityMapList. The listener registered in the constructor
 * reads that tag to retarget summons, cancel damage between an owner and its own summons, and kill
 * the summons when the owner dies or quits. onEnchantExecuteCycle alternates between two kinds of
 * cycle. A spawn cycle spawns zombies at the spots chosen last time and picks new spots. The
 * cycles in between show particles at the pending spots.
 */
package calberex.minecraft.cenchants;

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
import org.bukkit.material.MaterialData;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;

import calberex.minecraft.cenchants.handler.DefaultTriggers;
import calberex.minecraft.cenchants.handler.EnchantBinding;
import calberex.minecraft.cenchants.handler.EnchantUtil;
import calberex.minecraft.cenchants.types.SwitchableUpdatingEnchantType;

class NecromancerEnchant extends SwitchableUpdatingEnchantType<Object> {

    /**
     * Maps each owner to its summons. Entries are created on demand by getEntitiesFor and dropped
     * by killOwnedEntities.
     */
    private Map<LivingEntity, List<Creature>> ownedEntityMapList = new HashMap<>();

    /**
     * This is the number of counted cycles between spawn cycles. The test is count % 16, so spawn
     * cycles fall on count 0, 16, 32, and so on.
     */
    float entitySpawnRate = 16;
    int spawnAmountBase= 0;
    int spawnAmountMultiplier = 1;
    int maxSpawnAmountBase = 1;
    /**
     * Together these cap the total summons at 1 + 2 × level, e.g. 5 at level 2.
     */
    int maxSpawnAmountMultiplier = 2;
    final CustomEnchantsMain plugin;

    /**
     * Per-holder state: the spots waiting to spawn, a cycle counter, and a cooldown in cycles that
     * pauses the counter.
     */
    class Data {
        List<Location> nextSpawnLocs = new ArrayList<>();
        int count = 0;
        int cooldown = 0;
    }

    NecromancerEnchant(final CustomEnchantsMain plugin, final String name, final int maxLevel, final long updateRate, final String... vars) {
        super(name, maxLevel, updateRate, vars);
        this.plugin = plugin;
        DefaultTriggers.SNEAK_TOGGLE_TRIGGER.registerNoDataEnchant(this, EnchantBinding.ACTIVE_ITEMS);
        applicableTypes.add("CHESTPLATE");

        classification = "Primary";
        enchantmentChance = 2;
        description = "After a short charge, zombies are summoned to assist the player. " +
                "Zombies will attack any nearby monsters or enemy players.";
        usage = "Hold SHIFT";
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
            public void onEvent(final EntityTargetLivingEntityEvent event) {
                if (!(event.getEntity() instanceof LivingEntity)) return;
                LivingEntity entOwner = getOwnerFromMetadata((LivingEntity) event.getEntity());
                // Targeting by entities without this plugin's owner tag is left untouched.
                if (entOwner == null || event.getTarget() == null) return;
                if (entOwner.equals(event.getTarget()) || !EnchantUtil.canAttack(entOwner, event.getTarget())) {
                    // Retarget the owned entity to the closest attackable player or monster
                    final int targetDistance = 32;
                    LivingEntity nearest = null;
                    // The search starts at the squared radius, so only entities closer than 32
                    // blocks can be chosen.
                    double  nearestDistanceSquared = targetDistance * targetDistance;
                    // getNearbyEntities searches a box, and the squared-distance check narrows
                    // that box to a sphere.
                    for (final Entity nearby : event.getEntity().getNearbyEntities(targetDistance, targetDistance, targetDistance))
                        if (nearby instanceof LivingEntity && !entOwner.equals(nearby)
                                && (nearby instanceof Player || nearby instanceof Monster)) {
                            double distanceSquared = nearby.getLocation().distanceSquared(event.getEntity().getLocation());
                            if (nearestDistanceSquared > distanceSquared && EnchantUtil.canAttack((LivingEntity) event.getEntity(), nearby)) {
                                nearest = (LivingEntity) nearby;
                                nearestDistanceSquared = distanceSquared;
                            }
                        }
                    // This may be null, which clears the target so the summon stops chasing its
                    // owner or an entity its owner may not attack.
                    event.setTarget(nearest);
                }
            }

            @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
            public void onDamage(final EntityDamageByEntityEvent event) {
                if (!(event.getEntity() instanceof LivingEntity)) return;
                LivingEntity attacker = EnchantUtil.getAttacker(event.getDamager());
                // Nothing happens when no living attacker can be resolved from the damager.
                if (attacker == null) return;
                LivingEntity attackerOwner = getOwnerFromMetadata(attacker);
                // Owners stand in for their summons on both sides. A zombie hitting its owner, an
                // owner hitting its zombie, or two zombies of the same owner all end up comparing
                // the owner with itself.
                if (attackerOwner != null) {
                    attacker = attackerOwner;
                }
                LivingEntity defender = (LivingEntity) event.getEntity();
                LivingEntity defenderOwner = getOwnerFromMetadata(defender);
                if (defenderOwner != null) {
                    defender = defenderOwner;
                }
                // Fights that involve no summon are left untouched here.
                if (attackerOwner == null && defenderOwner == null) return;
                if (cannotAttackEntityOwner(attacker, defender)) {
                    event.setCancelled(true);
                }
            }

            @EventHandler
            public void onDeath(final EntityDeathEvent event) {
                // When an owner dies, its summons die too. When a summon dies, it is removed from
                // its owner's list, which frees a slot under the cap in onEnchantExecuteCycle.
                killOwnedEntities(event.getEntity());
                LivingEntity owner = getOwnerFromMetadata(event.getEntity());
                if (owner != null) getEntitiesFor(owner).remove(event.getEntity());
            }

            @EventHandler
            public void onQuit(final PlayerQuitEvent event) {
                killOwnedEntities(event.getPlayer());
            }
        }, plugin);
    }

    boolean cannotAttackEntityOwner(LivingEntity attacker, LivingEntity entity) {
        // A null attacker never blocks the damage.
        if (attacker == null) return false;
        // Hitting oneself counts as forbidden, as does any pair that EnchantUtil.canAttack rejects
        // for the MELTING cause.
        return (attacker.equals(entity) || !EnchantUtil.canAttack(attacker, entity, EntityDamageEvent.DamageCause.MELTING));
    }

    LivingEntity getOwnerFromMetadata(final LivingEntity entity) {
        List<MetadataValue> metadata = entity.getMetadata("ENTITY_OWNER");
        // Only values set by this plugin are read, so ENTITY_OWNER tags from other plugins are
        // skipped; the first match wins.
        for (MetadataValue value : metadata) {
            if (!value.getOwningPlugin().equals(this.plugin))
                continue;
            return (LivingEntity) value.value();
        }
        return null;
    }

    void killOwnedEntities(final LivingEntity entity) {
        // The owner's entry leaves the map before its summons are damaged, so later lookups for
        // that owner start from an empty list.
        List<Creature> ownedEntityList = ownedEntityMapList.remove(entity);
        if (ownedEntityList != null) {
            for (LivingEntity ownedEntity : ownedEntityList) {
                // A very large damage amount kills each summon outright.
                ownedEntity.damage(100000);
            }
        }
    }

    List<Creature> getEntitiesFor(final LivingEntity entity) {
        // An empty list is created and stored the first time an owner is looked up, so callers can
        // add or remove without null checks.
        return ownedEntityMapList.computeIfAbsent(entity, k -> new ArrayList<>());
    }

    int getRandomOffset() {
        // The result is 2 to 6 blocks, so a spawn spot is never in the holder's own column.
        return (int)(Math.random() * 5) + 2;
    }

    @Override
    protected void onEnchantExecuteCycle(LivingEntity enchantHolder, Object data, int level, ItemStack enchantedItem, PersistentData persistentData) {
        // This cast relies on createPersistentData having supplied a Data object.
        Data necroData = (Data) persistentData.data;
        // During the cooldown, cycles neither count toward the next spawn nor show particles.
        if (necroData.cooldown > 0) {
            necroData.cooldown--;
            return;
        }

        // The first cycle (count 0) is a spawn cycle with no pending spots, so nothing spawns
        // until the next spawn cycle; that wait is the charge.
        if (necroData.count++ % entitySpawnRate == 0) {
            // The spots used here were picked on the previous spawn cycle and marked with
            // particles since then.
            for (Location spawnLoc : necroData.nextSpawnLocs) {
                Creature entity = (Creature) enchantHolder.getWorld().spawnEntity(spawnLoc, EntityType.ZOMBIE);
                entity.setMetadata("ENTITY_OWNER", new FixedMetadataValue(this.plugin, enchantHolder));
                getEntitiesFor(enchantHolder).add(entity);
            }
            necroData.nextSpawnLocs.clear();
            // Worked example at level 2: min(0 + 2, 1 + 4 − owned). With 4 summons alive only 1
            // spot is picked; with 5 or more the result is zero or negative and the loop is
            // skipped.
            int spawnCount = Math.min(spawnAmountBase + (level * spawnAmountMultiplier), (maxSpawnAmountBase + (level * maxSpawnAmountMultiplier)) - getEntitiesFor(enchantHolder).size());
            for (int i = 0; spawnCount > i; i++) {
                int xOffset = getRandomOffset();
                int zOffset = getRandomOffset();
                // i % 4 picks a quadrant so spots spread around the holder.
                if (i % 4 == 0) {
                    // The resulting signs are: i%4 of 0 gives (−x, +z), 1 gives (+x, −z), 2 gives
                    // (−x, −z), and 3 keeps both positive.
                    xOffset *= -1;
                }else if (i % 4 == 1) {
                    zOffset *= -1;
                }else if (i % 4 == 2) {
                    xOffset *= -1;
                    zOffset *= -1;
                }
                double yLoc = EnchantUtil.getGroundHeight(enchantHolder.getLocation(), xOffset, zOffset);
                // When getGroundHeight reports −1, the holder's current location is used instead
                // of the offset spot.
                necroData.nextSpawnLocs.add(yLoc == -1 ? enchantHolder.getLocation() : new Location(
                        enchantHolder.getWorld(), enchantHolder.getLocation().getX() + xOffset, yLoc, enchantHolder.getLocation().getZ() + zOffset));
                // This is set only when at least one spot was picked, so 2 cycles are skipped
                // before the particles start.
                necroData.cooldown = 2;
            }
        }else {
            for (Location spawnLoc : necroData.nextSpawnLocs) {
                // Spots with air beneath them get no particles.
                if (spawnLoc.getBlock().getRelative(0, -1, 0).getType() == Material.AIR) continue;
                //noinspection deprecation
                spawnLoc.getWorld().spawnParticle(Particle.BLOCK_CRACK, spawnLoc, 100, new MaterialData(Material.DIRT));
            }
        }
    }

    @Override
    protected PersistentData createPersistentData() {
        // Each holder starts with no pending spots and both counters at zero.
        return new PersistentData(new Data());
    }
}
