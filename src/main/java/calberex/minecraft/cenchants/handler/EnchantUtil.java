package calberex.minecraft.cenchants.handler;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDamageEvent.DamageModifier;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

import calberex.minecraft.cenchants.CustomEnchantsMain;
import calberex.minecraft.gui.InventoryGUI;

/**
 * This utility class provides a set of helper methods used by many different enchantments.
 */
public final class EnchantUtil
{
    /**
     * Determines if the given {@link LivingEntity} can attack the given {@link Entity} with the given
     * {@link DamageCause} and damage amount by calling an {@link EntityDamageByEntityEvent}.
     * 
     * @param attacker
     *            the potentially attacking {@link LivingEntity}
     * @param entity
     *            the {@link Entity} to possibly damage
     * @param damageCause
     *            the reason damage might be dealt
     * @param damage
     *            the amount of damage to deal
     * @return if the attacking {@link LivingEntity} can deal damage with the given {@link DamageCause} on the given
     *         {@link Entity}
     */
    public static boolean canAttack(
            LivingEntity attacker, Entity entity, DamageCause damageCause, double damage)
    {
        // Initialize map of damage modifiers to reflect actual damage values
        
        Map<DamageModifier, Double> damageModifierMap = new HashMap<DamageModifier, Double>();
        // Only the BASE amount is filled in, so listeners reading the raw damage see the value
        // passed here. No damage is applied by this method whatever the result; the event is fired
        // only to poll listeners.
        damageModifierMap.put(DamageModifier.BASE, damage);
        
        // Create and fire event as described above
        
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(attacker, entity, damageCause,
                damageModifierMap,
                new EnumMap<DamageModifier, Function<? super Double, Double>>(ImmutableMap.of(DamageModifier.BASE,
                        Functions.<Double> constant(0.0))));
        // The event runs through every registered listener at this point, so their side effects
        // happen even though nothing is hit.
        Bukkit.getPluginManager().callEvent(event);
        
        // Determine and return result
        
        return !event.isCancelled();
    }
    
    /**
     * Determines if the given {@link LivingEntity} can attack the given {@link Entity} with the given
     * {@link DamageCause} by calling an {@link EntityDamageByEntityEvent}.
     * 
     * @param attacker
     *            the potentially attacking {@link LivingEntity}
     * @param entity
     *            the {@link Entity} to possibly damage
     * @param damageCause
     *            the reason damage might be dealt
     * @return if the attacking {@link LivingEntity} can deal damage with the given {@link DamageCause} on the given
     *         {@link Entity}
     */
    public static boolean canAttack(LivingEntity attacker, Entity entity, DamageCause damageCause)
    {
        // A zero amount lets a listener's own checks reject or allow the attack without the damage
        // value affecting the outcome.
        return canAttack(attacker, entity, damageCause, 0.0);
    }
    
    /**
     * Determines if the given {@link LivingEntity} can attack the given {@link Entity} by calling an
     * {@link EntityDamageByEntityEvent}.
     * 
     * @param attacker
     *            the potentially attacking {@link LivingEntity}
     * @param entity
     *            the {@link Entity} to possibly damage
     * @param damage
     *            the amount of damage to deal
     * @return if the attacking {@link LivingEntity} can deal damage by any means on the given {@link Entity}
     */
    public static boolean canAttack(LivingEntity attacker, Entity entity, double damage)
    {
        // The cause-less overloads report DamageCause.MELTING, so listeners that filter by cause
        // see that value and not the real one.
        return canAttack(attacker, entity, DamageCause.MELTING, damage);
    }
    
    /**
     * Determines if the given {@link LivingEntity} can attack the given {@link Entity} by calling an
     * {@link EntityDamageByEntityEvent}.
     * 
     * @param attacker
     *            the potentially attacking {@link LivingEntity}
     * @param entity
     *            the {@link Entity} to possibly damage
     * @return if the attacking {@link LivingEntity} can deal damage by any means on the given {@link Entity}
     */
    public static boolean canAttack(LivingEntity attacker, Entity entity)
    {
        return canAttack(attacker, entity, 0.0);
    }
    
    /**
     * Determines if the given {@link LivingEntity} can break the given {@link Block} by calling an
     * {@link BlockBreakEvent}.
     * 
     * @param entity
     *            an {@link LivingEntity} that is potentially breaking the given {@link Block}
     * @param block
     *            the {@link Block} to test to break
     * @return if the given {@link LivingEntity} can break the given {@link Block}
     */
    public static boolean canBreak(LivingEntity entity, Block block)
    {
        // Only a Player can appear in a BlockBreakEvent, so any other entity gets false without an
        // event being fired.
        if(entity instanceof Player)
        {
            BlockBreakEvent event = new BlockBreakEvent(block, (Player)entity);
            Bukkit.getPluginManager().callEvent(event);
            return !event.isCancelled();
        }
        else return false;
    }
    
    /**
     * Determines if the given {@link LivingEntity} can break the given {@link Block} by calling an
     * {@link BlockBreakEvent}.
     * 
     * @param entity
     *            an {@link LivingEntity} that is potentially breaking the given {@link Block}
     * @param blockLocation
     *            the {@link Location} of the {@link Block} to test to break
     * @return if the given {@link LivingEntity} can break the given {@link Block}
     */
    public static boolean canBreak(LivingEntity entity, Location blockLocation)
    {
        return canBreak(entity, blockLocation.getBlock());
    }
    
    /**
     * Breaks the given {@link Block} as if the {@link Player} had broken it while also calling a
     * {@link BlockBreakEvent}.
     * 
     * @param player
     *            the {@link Player} to break the given {@link Block} as
     * @param block
     *            the {@link Block} to break
     */
    public static void breakBlock(Player player, Block block)
    {
        // The event is fired before the block changes, so a cancelling listener leaves the block
        // as it was.
        BlockBreakEvent blockBreakEvent = new BlockBreakEvent(block, player);
        Bukkit.getPluginManager().callEvent(blockBreakEvent);
        if(blockBreakEvent.isCancelled()) return;
        
        // Drops happen only if listeners kept isDropItems and the player is not in creative.
        // Otherwise the block is just cleared to air with nothing dropped.
        if(blockBreakEvent.isDropItems() && blockBreakEvent.getPlayer().getGameMode() != GameMode.CREATIVE)
        {
            // The main-hand item is passed as the tool, so the drops depend on what the player is
            // holding.
            block.breakNaturally(player.getInventory().getItemInMainHand());
        }
        else
        {
            block.setType(Material.AIR);
        }
    }
    
    /**
     * Matches only the end of the enum name, so every material whose name ends with the given text
     * counts. For example, "HELMET" covers every helmet material.
     */
    private static boolean isType(Material material, String type)
    {
        return material.name().endsWith(type);
    }
    
    /**
     * Determines if the given {@link Material} is a valid weapon.
     * 
     * @param material
     *            the {@link Material} to test
     * @return if this {@link Material} is a weapon
     */
    public static boolean isWeapon(Material material)
    {
        return isType(material, "SWORD") || (isType(material, "AXE") && !isType(material, "PICKAXE")) || isType(material, "BOW");
    }
    
    /*
     * Determines if the given {@link Material} is a shield.
     * 
     * @param material the {@link Material} to test
     * 
     * @return if this {@link Material} is a shield
     */
    public static boolean isShield(Material material)
    {
        return isType(material, "SHIELD");
    }
    
    /**
     * Determines if the given {@link Material} is a valid helmet.
     * 
     * @param material
     *            the {@link Material} to test
     * @return if this {@link Material} is a helmet
     */
    public static boolean isHelmet(Material material)
    {
        return isType(material, "HELMET");
    }
    
    /**
     * Determines if the given {@link Material} is a valid chestplate.
     * 
     * @param material
     *            the {@link Material} to test
     * @return if this {@link Material} is a chestplate
     */
    public static boolean isChestplate(Material material)
    {
        return isType(material, "CHESTPLATE");
    }
    
    /**
     * Determines if the given {@link Material} is a valid leggings.
     * 
     * @param material
     *            the {@link Material} to test
     * @return if this {@link Material} is a leggings
     */
    public static boolean isLeggings(Material material)
    {
        return isType(material, "LEGGINGS");
    }
    
    /**
     * Determines if the given {@link Material} is a valid pair of boots.
     * 
     * @param material
     *            the {@link Material} to test
     * @return if this {@link Material} is a pair of boots
     */
    public static boolean isBoots(Material material)
    {
        return isType(material, "BOOTS");
    }
    
    /**
     * Determines if the given {@link Material} is any type of armor.
     * 
     * @param material
     *            the {@link Material} to test
     * @return if this {@link Material} is armor
     */
    public static boolean isArmor(Material material)
    {
        return isHelmet(material) || isChestplate(material) || isLeggings(material) || isBoots(material);
    }
    
    /**
     * Subtracts the second {@link Vector} from the first and creates
     * a normalized representation of the subtraction.
     * 
     * If the resulting {@link Vector} has a length of 0, {@code new Vector(0, 0, 0)}
     * will be returned.
     * 
     * @param a
     *            the {@link Vector} to subtract from
     * @param b
     *            the {@link Vector} to subtract by
     * @return the result of a - b
     */
    public static Vector subtractAndNormalize(Vector a, Vector b)
    {
        // A copy of a is subtracted from, so the caller's vector is left as it was.
        Vector res = a.clone().subtract(b);
        // Normalizing a zero-length vector would divide by zero and give NaN components, so zero
        // is returned as a new vector.
        if(res.lengthSquared() == 0) return new Vector(0, 0, 0);
        
        else return res.normalize();
    }

    /**
     * Subtracts the second {@link Vector} from the first and creates
     * a normalized representation of the subtraction.
     * 
     * If the resulting {@link Vector} has a length of 0, {@code new Vector(0, 0, 0)}
     * will be returned.
     * 
     * @param a
     *            the {@link Vector} to subtract from
     * @param b
     *            the {@link Vector} to subtract by
     * @return the result of a - b
     */
    public static Vector subtractAndNormalize(Vector a, Location b)
    {
        // toVector creates a new vector, so the caller's Location is never changed by the
        // subtraction.
        return subtractAndNormalize(a, b.toVector());
    }
    
    /**
     * Subtracts the second {@link Vector} from the first and creates
     * a normalized representation of the subtraction.
     * 
     * If the resulting {@link Vector} has a length of 0, {@code new Vector(0, 0, 0)}
     * will be returned.
     * 
     * @param a
     *            the {@link Vector} to subtract from
     * @param b
     *            the {@link Vector} to subtract by
     * @return the result of a - b
     */
    public static Vector subtractAndNormalize(Location a, Vector b)
    {
        // Here a is a fresh copy from toVector, so only that copy is changed, never the Location.
        return subtractAndNormalize(a.toVector(), b);
    }
    
    /**
     * Subtracts the second {@link Vector} from the first and creates
     * a normalized representation of the subtraction.
     * 
     * If the resulting {@link Vector} has a length of 0, {@code new Vector(0, 0, 0)}
     * will be returned.
     * 
     * @param a
     *            the {@link Vector} to subtract from
     * @param b
     *            the {@link Vector} to subtract by
     * @return the result of a - b
     */
    public static Vector subtractAndNormalize(Location a, Location b)
    {
        return subtractAndNormalize(a.toVector(), b.toVector());
    }
    
    /**
     * Adds all of the {@link Block}s around a cube to the given {@link Collection}. The resulting {@link Block}s may be
     * in any order.
     * 
     * @param world
     *            the {@link World} to use in generating {@link Block}s
     * @param aX
     *            the x-coordinate of one side of the cube
     * @param bX
     *            the x-coordinate of the other side of the cube
     * @param aY
     *            the y-coordinate of one side of the cube
     * @param bY
     *            the y-coordinate of the other side of the cube
     * @param aZ
     *            the z-coordinate of one side of the cube
     * @param bZ
     *            the z-coordinate of the other side of the cube
     * @param blocks
     *            the {@link Collection} of {@link Block}s to add to
     */
    public static void addBlocksInCube(World world, int aX, int bX, int aY, int bY, int aZ, int bZ,
            Collection<Block> blocks)
    {
        // Sorting each axis lets the corners be given in either order.
        int lowerX = Math.min(aX, bX);
        int lowerY = Math.min(aY, bY);
        int lowerZ = Math.min(aZ, bZ);
        int upperX = Math.max(aX, bX);
        int upperY = Math.max(aY, bY);
        int upperZ = Math.max(aZ, bZ);
        
        // The upper bound on each axis is excluded. Corners (0,0,0) and (2,3,1) give 2*3*1 = 6
        // blocks, and equal coordinates on any axis give none.
        for(int x = lowerX; x < upperX; x++)
        {
            for(int y = lowerY; y < upperY; y++)
            {
                for(int z = lowerZ; z < upperZ; z++)
                {
                    blocks.add(world.getBlockAt(x, y, z));
                }
            }
        }
    }
    
    /**
     * Adds all of the {@link Block}s around a cube to the given {@link Collection}. The resulting {@link Block}s may be
     * in any order.
     * 
     * @param first
     *            one side of the cube
     * @param second
     *            the other side of the cube
     * @param blocks
     *            the {@link Collection} of {@link Block}s to add to
     */
    public static void addBlocksInCube(Location first, Location second, Collection<Block> blocks)
    {
        // The world of first is used, and the world of second is ignored. Coordinates are floored
        // to block positions.
        addBlocksInCube(first.getWorld(), first.getBlockX(), second.getBlockX(), first.getBlockY(), second.getBlockY(),
                first.getBlockZ(), second.getBlockZ(), blocks);
    }
    
    /**
     * Generates a {@link Collection} of all the {@link Block}s around a cube. The resulting {@link Collection} will be
     * unordered.
     * 
     * @param world
     *            the {@link World} to use in generating {@link Block}s
     * @param aX
     *            the x-coordinate of one side of the cube
     * @param bX
     *            the x-coordinate of the other side of the cube
     * @param aY
     *            the y-coordinate of one side of the cube
     * @param bY
     *            the y-coordinate of the other side of the cube
     * @param aZ
     *            the z-coordinate of one side of the cube
     * @param bZ
     *            the z-coordinate of the other side of the cube
     * @return a {@link Collection} of all of the {@link Block}s around the cube
     */
    public static Collection<Block> getBlocksInCube(World world, int aX, int bX, int aY, int bY, int aZ, int bZ)
    {
        // Backed by a HashSet, so iteration order is unspecified.
        Set<Block> blocks = new HashSet<Block>();
        addBlocksInCube(world, aX, bX, aY, bY, aZ, bZ, blocks);
        return blocks;
    }
    
    /**
     * Generates a {@link Collection} of all the {@link Block}s around a cube. The resulting {@link Collection} will be
     * unordered.
     * 
     * @param first
     *            one side of the cube
     * @param second
     *            the other side of the cube
     * @return a {@link Collection} of all of the {@link Block}s around the cube
     */
    public static Collection<Block> getBlocksInCube(Location first, Location second)
    {
        Set<Block> blocks = new HashSet<Block>();
        addBlocksInCube(first, second, blocks);
        return blocks;
    }
    
    /**
     * Determines if the given {@link ItemStack} is a projectile weapon.
     * 
     * @param item
     *            the {@link ItemStack} to test
     * @return if the {@link ItemStack} is a projectile weapon
     */
    @SuppressWarnings("deprecation")
    public static boolean isProjectileWeapon(ItemStack item)
    {
        // A null stack is not a projectile weapon.
        if(item == null) return false;
        
        switch(item.getType())
        {
        case BOW:
        case FISHING_ROD:
        case EGG:
        case SNOW_BALL:
        case SPLASH_POTION:
            return true;
        default:
            return false;
        }
    }
    
    /**
     * Gets the {@link ItemStack} most associated with the given {@link EntityEquipment} that might be used to attack
     * using projectiles. For instance, returns an {@link ItemStack} holding a fishing rod if one is present.
     * 
     * @param equipment
     *            the {@link EntityEquipment} to test
     * @return the projectile-based {@link ItemStack} associated with the given {@link EntityEquipment}
     */
    public static ItemStack getProjectileWeapon(EntityEquipment equipment)
    {
        // The main hand is checked before the off hand, so it wins when both hold projectile
        // weapons.
        if(isProjectileWeapon(equipment.getItemInMainHand())) return equipment.getItemInMainHand();
        if(isProjectileWeapon(equipment.getItemInOffHand())) return equipment.getItemInOffHand();
        // When neither hand holds a projectile weapon, the main-hand item is still returned unless
        // it is null. The result is not guaranteed to be a projectile weapon.
        return equipment.getItemInMainHand() == null ? equipment.getItemInOffHand() : equipment.getItemInMainHand();
    }
    
    /**
     * Attempts to get the creator of a given {@link Entity}, whether it be a {@link Projectile}'s shooter or simply a
     * {@link LivingEntity}. Will return {@code null} if a {@link LivingEntity} cannot be determined.
     * 
     * @param ent
     *            the {@link Entity} to test
     * @return the {@link Entity}'s imbued {@link LivingEntity} if one can be found
     */
    public static LivingEntity getAttacker(Entity ent)
    {
        if(ent instanceof Projectile)
        {
            // A projectile fired by a non-living source falls through to the null return.
            ProjectileSource src = ((Projectile)ent).getShooter();
            if(src instanceof LivingEntity) return (LivingEntity)src;
        }
        else if(ent instanceof LivingEntity) return (LivingEntity)ent;
        
        return null;
    }

    /**
     * Gets the height of the first non-solid block that lies directly above a solid block near the given
     * {@link Location}.
     * 
     * @param loc
     *            the {@link Location} to check
     * @return the height of the non-solid {@link Block} directly above solid ground, or -1 if none is found
     */
    public static int getGroundHeight(Location loc)
    {
        // When the block below is solid, the scan goes upward. Otherwise it goes downward, and
        // each direction covers about ten blocks.
        if(loc.getBlock().getRelative(0, -1, 0).getType().isSolid())
        {
            for(int i = -1; i < 10; i++)
            {
                if(loc.getBlock().getRelative(0, i, 0).getType().isSolid()
                        && !loc.getBlock().getRelative(0, i + 1, 0).getType().isSolid())
                {
                    // Example: loc at y=64 with 63 solid and 64 non-solid matches at i=-1 and
                    // returns 64-1+1 = 64. The highest result is y+10.
                    return loc.getBlockY() + i + 1;
                }
            }
        }
        else
        {
            for(int i = -1; i < 10; i++)
            {
                // At i=-1 this tests loc's own block and the one above it. A solid block at y with
                // a non-solid block above returns y+1.
                if(loc.getBlock().getRelative(0, -(i + 1), 0).getType().isSolid()
                        && !loc.getBlock().getRelative(0, -i, 0).getType().isSolid())
                {
                    // Example: y=64 with 62 solid and 63 non-solid matches at i=1 and returns 63.
                    // The lowest result is y-9.
                    return loc.getBlockY() - i;
                }
            }
        }
        
        // -1 is returned when no solid-to-non-solid step is found within the scanned range.
        return -1;
    }
    
    /**
     * Gets the height of the first non-solid block that lies directly above a solid block near the given offset
     * from the starting {@link Location}.
     * 
     * @param start
     *            the {@link Location} to start checking from
     * @param xOffset
     *            the x offset to check
     * @param zOffset
     *            the z offset to check
     * @return the height of the non-solid {@link Block} directly above solid ground, or -1 if none is found
     */
    public static int getGroundHeight(Location start, double xOffset, double zOffset)
    {
        // Y is kept, so only the horizontal position moves. The new Location has no yaw or pitch.
        return getGroundHeight(new Location(start.getWorld(), start.getX() + xOffset, start.getY(), start.getZ()
                + zOffset));
    }
    
    /**
     * Closes the given {@link HumanEntity}'s inventory in 1 tick.
     * 
     * @param entity
     *            the {@link HumanEntity} to close the inventory of
     */
    public static void closeInventoryAfter(final HumanEntity entity)
    {
        // Running one tick later moves the close out of the current call stack, such as an event
        // handler that is still running.
        new BukkitRunnable()
        {
            @Override
            public void run()
            {
                entity.closeInventory();
            }
        }.runTaskLater(JavaPlugin.getPlugin(CustomEnchantsMain.class), 1);
    }
    
    /**
     * Opens an {@link Inventory} for the given {@link HumanEntity} in one tick.
     * 
     * @param entity
     *            the {@link HumanEntity} to open the {@link Inventory} for
     * @param inventory
     *            the {@link Inventory} to open
     */
    public static void openInventoryAfter(final HumanEntity entity, final Inventory inventory)
    {
        // The inventory opens one tick later, outside whatever handler called this.
        new BukkitRunnable()
        {
            @Override
            public void run()
            {
                entity.openInventory(inventory);
            }
        }.runTaskLater(JavaPlugin.getPlugin(CustomEnchantsMain.class), 1);
    }
    
    /**
     * Opens an {@link InventoryGUI} for the given {@link HumanEntity} in one tick.
     * 
     * @param entity
     *            the {@link HumanEntity} to open the {@link Inventory} for
     * @param gui
     *            the {@link InventoryGUI} to open
     */
    public static void openInventoryAfter(final HumanEntity entity, final InventoryGUI gui)
    {
        // gui.open runs one tick later on the main thread through the scheduler.
        new BukkitRunnable()
        {
            @Override
            public void run()
            {
                gui.open(entity);
            }
        }.runTaskLater(JavaPlugin.getPlugin(CustomEnchantsMain.class), 1);
    }
    
    /**
     * Creates an {@link ItemStack} given an item name, {@link Material}, damage value (to be converted to a
     * {@link Short}) and item lore.
     * 
     * @param name
     *            the name of the item
     * @param material
     *            the {@link Material} of the item
     * @param damage
     *            the damage value of the item (to be converted to a {@link Short})
     * @param amount
     *            the amount of the item
     * @param lore
     *            the lore, if any, to be added to the item
     * @return the {@link ItemStack} corresponding to the provided data
     */
    public static ItemStack getItemStack(String name, Material material, int damage, int amount, String... lore)
    {
        // The cast keeps only the low 16 bits. For example, 70000 becomes 4464 (70000 - 65536).
        ItemStack item = new ItemStack(material, amount, (short)damage);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        // With no lore arguments, the lore is set to an empty list.
        meta.setLore(Arrays.asList(lore));
        item.setItemMeta(meta);
        return item;
    }
    
    /**
     * Creates an {@link ItemStack} given an item name, {@link Material}, damage value (to be converted to a
     * {@link Short}) and item lore.
     * 
     * @param name
     *            the name of the item
     * @param material
     *            the {@link Material} of the item
     * @param damage
     *            the damage value of the item (to be converted to a {@link Short})
     * @param lore
     *            the lore, if any, to be added to the item
     * @return the {@link ItemStack} corresponding to the provided data
     */
    public static ItemStack getItemStack(String name, Material material, int damage, String... lore)
    {
        return getItemStack(name, material, damage, 1, lore);
    }
    
    /**
     * Creates an {@link ItemStack} given an item name, {@link Material} and item lore.
     * 
     * @param name
     *            the name of the item
     * @param material
     *            the {@link Material} of the item
     * @param lore
     *            the lore, if any, to be added to the item
     * @return the {@link ItemStack} corresponding to the provided data
     */
    public static ItemStack getItemStack(String name, Material material, String... lore)
    {
        return getItemStack(name, material, 0, lore);
    }
    
    /**
     * Adds the provided {@link ItemStack}s to the given {@link HumanEntity}'s inventory or drops them at the
     * {@link HumanEntity}'s feet if his or her inventory is full.
     * 
     * @param entity
     *            the {@link HumanEntity} to give items to
     * @param items
     *            the {@link ItemStack}s to give to or drop at the feet of the given {@link HumanEntity}
     */
    public static void addOrDrop(HumanEntity entity, ItemStack... items)
    {
        // addItem returns only what did not fit, so a stack that fits partly drops just its
        // leftover part.
        for(ItemStack item : entity.getInventory().addItem(items).values())
        {
            // Each leftover is dropped at the entity's current location.
            entity.getWorld().dropItem(entity.getLocation(), item);
        }
    }
    
    /**
     * Splits the given text into lore lines of roughly 30 characters, putting the prefix before every word. The first
     * line of the result is always empty.
     */
    public static String[] splitForLore(String string, String prefix)
    {
        List<String> strings = new ArrayList<String>();
        // Starting above 30 forces the first word onto a new line. That flushes the still-empty
        // builder, which is why the first line is always empty.
        int currentLength = 100;
        StringBuilder builder = new StringBuilder();
        // Splitting on single spaces turns consecutive spaces into empty words. An empty input
        // gives {"", prefix}.
        for(String word : string.split(" "))
        {
            // Only word lengths count toward the limit, not spaces or prefixes. Words of length
            // 10, 15 and 8 give the lines "", "p10 p15" and "p8", because 10+15=25 fits but
            // 25+8=33 does not.
            if((currentLength += word.length()) > 30)
            {
                currentLength = word.length();
                strings.add(builder.toString());
                builder = new StringBuilder(prefix + word);
            }
            else builder.append(' ').append(prefix).append(word);
        }
        strings.add(builder.toString());
        return strings.toArray(new String[0]);
    }
    
    /**
     * Concatenates the two arrays into a new array.
     */
    public static String[] merge(String[] first, String[] second)
    {
        // The elements of first come first, followed by those of second. Neither input is changed.
        String[] arr = new String[first.length + second.length];
        System.arraycopy(first, 0, arr, 0, first.length);
        System.arraycopy(second, 0, arr, first.length, second.length);
        return arr;
    }
    
    private EnchantUtil() throws IllegalAccessException
    {
        // Throwing stops creation even through reflection that bypasses the private access.
        throw new IllegalAccessException("Cannot instantiate EnchantUtil.");
    }
}
