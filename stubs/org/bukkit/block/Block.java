// Stand-in for the Bukkit API (not served by any registry): a place in a world whose type the
// world keeps. A block drops one item of its own type.
package org.bukkit.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;

/**
 * Drops here are always one item of the block's own type, or none for air, and getDrops(tool)
 * ignores the tool, unlike Bukkit, where drops follow the block's loot and the tool used, so a
 * wrong tool can drop nothing.
 */
public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Material getType() {
        return world.getTypeAt(x, y, z);
    }

    public void setType(Material type) {
        world.setTypeAt(x, y, z, type);
    }

    public Block getRelative(int modX, int modY, int modZ) {
        return world.getBlockAt(x + modX, y + modY, z + modZ);
    }

    public Block getRelative(BlockFace face) {
        return getRelative(face, 1);
    }

    public Block getRelative(BlockFace face, int distance) {
        return getRelative(face.getModX() * distance, face.getModY() * distance, face.getModZ() * distance);
    }

    public BlockState getState() {
        return getType() == Material.SIGN ? new Sign(this) : new BlockState(this);
    }

    public Collection<ItemStack> getDrops() {
        List<ItemStack> drops = new ArrayList<>();
        if (getType() != Material.AIR)
            drops.add(new ItemStack(getType()));
        return drops;
    }

    public Collection<ItemStack> getDrops(ItemStack tool) {
        return getDrops();
    }

    public boolean breakNaturally(ItemStack tool) {
        if (getType() == Material.AIR)
            return false;
        Location center = getLocation().add(0.5, 0.5, 0.5);
        Collection<ItemStack> drops = getDrops(tool);
        setType(Material.AIR);
        for (ItemStack drop : drops)
            world.dropItemNaturally(center, drop);
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block && ((Block) o).world == world && ((Block) o).x == x && ((Block) o).y == y && ((Block) o).z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(x, y, z);
    }
}
