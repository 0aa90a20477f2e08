/*
 * Builds up a charge while this sneak-toggled chestplate enchant is on, then switches itself off
 * and spreads fire outward from the wearer in four wedges. onEnchantExecuteCycle keeps the running
 * charge as an Integer in persistentData.data. When the charge is reached, it starts four
 * placeFire timers. Each timer calls setFire on a wider row of blocks every 3 ticks until it
 * reaches the radius.
 */
package calberex.minecraft.cenchants;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

import calberex.minecraft.cenchants.handler.DefaultTriggers;
import calberex.minecraft.cenchants.handler.EnchantBinding;
import calberex.minecraft.cenchants.handler.EnchantUtil;
import calberex.minecraft.cenchants.types.SwitchableUpdatingEnchantType;

class FireRingEnchant extends SwitchableUpdatingEnchantType<Object> {
    /**
     * Each cycle adds this plus level times chargeRateMultiplier; with 20 and 0, the fifth cycle
     * reaches 100 at any level.
     */
    float chargeRateBase = 20;
    float chargeRateMultiplier = 0;
    float radiusBase = 2;
    /**
     * The radius is cut to an int: level 1 gives 3, level 2 gives 5, and level 3 gives 6 (from
     * 6.5).
     */
    float radiusMultiplier = 1.5F;
    /**
     * It is compared against Math.random(), so roughly 60% of the air blocks that qualify catch
     * fire.
     */
    float fireSpawnChance = .6F;

    final CustomEnchantsMain plugin;

    FireRingEnchant(final CustomEnchantsMain plugin, final String name, final int maxLevel, final long updateRate,
                    final long initialDelay, final String... vars) {
        super(name, maxLevel, updateRate, initialDelay, vars);
        this.plugin = plugin;
        DefaultTriggers.SNEAK_TOGGLE_TRIGGER.registerNoDataEnchant(this, EnchantBinding.ACTIVE_ITEMS);
        applicableTypes.add("CHESTPLATE");

        classification = "Primary";
        enchantmentChance = 10;
        description = "After a short charge, a circle of fire is created.";
        usage = "Hold SHIFT and wait for charge.";
    }

    final void setFire(Block block, LivingEntity entity) {
        // Only air is replaced, so solid blocks and fire that is already there are left alone, and
        // EnchantUtil.canBreak is asked on behalf of the wearer.
        if (block.getType() == Material.AIR && fireSpawnChance > Math.random() && EnchantUtil.canBreak(entity, block)) {
            block.setType(Material.FIRE);
        }
    }

    // Spreads fire outward in a widening wedge, one step every 3 ticks
    private void placeFire(Block baseBlock, BlockFace direction, BlockFace perpDirection, int radius, LivingEntity entity) {
        new BukkitRunnable() {
            // Step i sets the block i ahead plus i blocks on each side along perpDirection, so
            // rows are 3, 5, 7 wide. The block under the wearer is never set. With radius 3 the
            // task fills rows 1 and 2, then cancels on its third run.
            int i = 1;
            @Override
            public void run() {
                if (i < radius) {
                    Block relBaseBlock = baseBlock.getRelative(direction, i);
                    setFire(relBaseBlock, entity);
                    for (int j = 1; j <= i; j++) {
                        setFire(relBaseBlock.getRelative(perpDirection, j), entity);
                        setFire(relBaseBlock.getRelative(perpDirection, -j), entity);
                    }
                    i++;
                }else {
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0, 3L);
    }

    @Override
    protected void onEnchantExecuteCycle(LivingEntity enchantHolder, Object data, int level, ItemStack enchantedItem, PersistentData persistentData) {
        // The charge starts at 0 when nothing is stored yet; the compound += below narrows the
        // float sum back to int.
        int chargeLevel = persistentData.data == null ? 0 : (int) persistentData.data;
        chargeLevel += (chargeRateBase + level * chargeRateMultiplier);
        if (chargeLevel >= 100) {
            // Switching off here ends the charging cycles, but the charge of 100 or more is still
            // written back at the end.
            toggleOff(enchantHolder, enchantedItem);
            enchantHolder.getWorld().playSound(enchantHolder.getLocation(), Sound.ENTITY_ENDERDRAGON_FIREBALL_EXPLODE, 1, .5F);
            int radius = (int) (radiusBase + (level * radiusMultiplier));
            // Each call pairs a compass direction with a sideways axis. Neighbouring wedges reach
            // the same diagonal blocks, and the second pass skips them because they are no longer
            // air.
            placeFire(
                    enchantHolder.getLocation().getBlock(),
                    BlockFace.NORTH,
                    BlockFace.EAST,
                    radius,
                    enchantHolder);
            placeFire(
                    enchantHolder.getLocation().getBlock(),
                    BlockFace.EAST,
                    BlockFace.NORTH,
                    radius,
                    enchantHolder);
            placeFire(
                    enchantHolder.getLocation().getBlock(),
                    BlockFace.SOUTH,
                    BlockFace.EAST,
                    radius,
                    enchantHolder);
            placeFire(
                    enchantHolder.getLocation().getBlock(),
                    BlockFace.WEST,
                    BlockFace.NORTH,
                    radius,
                    enchantHolder);
        }else {
            // This plays on every cycle that is still charging, e.g. cycles 1 to 4 at the default
            // rate.
            enchantHolder.getWorld().playSound(enchantHolder.getLocation(), Sound.ENTITY_CREEPER_PRIMED, 1, 1);
        }
        persistentData.data = chargeLevel;
    }
}
