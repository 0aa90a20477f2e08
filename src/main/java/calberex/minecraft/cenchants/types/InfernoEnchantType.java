/*
 * Implements a chestplate enchant that charges over repeated update cycles after the sneak toggle
 * trigger switches it on, then plays a sound and spreads fire around the holder.
 * onEnchantExecuteCycle keeps the charge in the per-holder persistent data. At full charge it
 * calls toggleOff and starts four placeFire timers, each of which lights blocks through setFire.
 */
package calberex.minecraft.cenchants.types;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

import calberex.minecraft.cenchants.CustomEnchantsMain;
import calberex.minecraft.cenchants.base.SwitchableUpdatingEnchantType;
import calberex.minecraft.cenchants.handler.DefaultTriggers;
import calberex.minecraft.cenchants.handler.EnchantBinding;
import calberex.minecraft.cenchants.handler.EnchantUtil;

final class InfernoEnchantType extends SwitchableUpdatingEnchantType<Object> {
    InfernoEnchantType(String name, int maxLevel, long updateRate, long initialDelay, String ...vars) {
        super(name, maxLevel, updateRate, initialDelay, vars);
        DefaultTriggers.SNEAK_TOGGLE_TRIGGER.registerNoDataEnchant(this, EnchantBinding.ACTIVE_ITEMS);
        applicableTypes.add("CHESTPLATE");
        classification = "Primary";
        enchantmentChance = 10;
        description = "After a short charge, a circle of fire is created.";
        usage = "Hold SHIFT and wait for charge.";
    }
    float chargeRateBase = 20f;
    float chargeRateMultiplier = 0.0f;

    float radiusBase = 2.0f;
    float radiusMultiplier = 1.5f;
    float fireSpawnChance = 0.6f;

    /**
     * Lights only air blocks, each with chance fireSpawnChance (0.6 by default), and only where
     * EnchantUtil.canBreak lets the entity change the block.
     */
    final void setFire(Block block, LivingEntity entity) {
        if (block.getType() == Material.AIR && fireSpawnChance > Math.random()
                && EnchantUtil.canBreak(entity, block)) {
            block.setType(Material.FIRE);
        }
    }

    /**
     * Lights one triangle of the pattern, one row per run: row i lies i blocks along direction and
     * reaches i blocks to each side along perpDirection. The timer starts at once, repeats every 3
     * ticks and cancels itself when i reaches radius, so radius 3 lights rows of 3 and 5 blocks.
     */
    private void placeFire(Block baseBlock, BlockFace direction, BlockFace perpDirection, int radius, LivingEntity entity) {
        new BukkitRunnable() {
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
                } else {
                    cancel();
                }
            }
        }.runTaskTimer(CustomEnchantsMain.get(), 0, 3);
    }

    @Override
    protected void onEnchantExecuteCycle(LivingEntity enchantHolder, Object data, int level, ItemStack enchantedItem, PersistentData persistentData) {
        // The charge is null on the first cycle and an Integer afterwards. The += below adds a
        // float, but the compound assignment truncates to int, so with the defaults each cycle
        // adds 20 and the fifth cycle reaches 100.
        int chargeLevel = persistentData.data == null ? 0 : (int)persistentData.data;
        chargeLevel += chargeRateBase + level * chargeRateMultiplier;
        if (chargeLevel >= 100) {
            toggleOff(enchantHolder, enchantedItem);
            enchantHolder.getWorld().playSound(enchantHolder.getLocation(), Sound.ENTITY_ENDER_DRAGON_SHOOT, 1.0f, 0.5f);
            // Level 1 gives (int)(2 + 1.5) = 3 and level 5 gives (int)9.5 = 9.
            int radius = (int)(radiusBase + level * radiusMultiplier);
            // The four triangles together fill a square reaching radius - 1 blocks out on each
            // side, with the holder's own block left unlit.
            placeFire(enchantHolder.getLocation().getBlock(), BlockFace.NORTH, BlockFace.EAST, radius, enchantHolder);
            placeFire(enchantHolder.getLocation().getBlock(), BlockFace.EAST, BlockFace.NORTH, radius, enchantHolder);
            placeFire(enchantHolder.getLocation().getBlock(), BlockFace.SOUTH, BlockFace.EAST, radius, enchantHolder);
            placeFire(enchantHolder.getLocation().getBlock(), BlockFace.WEST, BlockFace.NORTH, radius, enchantHolder);
        } else {
            enchantHolder.getWorld().playSound(enchantHolder.getLocation(), Sound.ENTITY_CREEPER_PRIMED, 1.0f, 1.0f);
        }

        persistentData.data = chargeLevel;
    }
}
