// Stand-in for the Bukkit API (not served by any registry): one in-memory world. STONE lies below
// y=64 and AIR from y=64 up, unless a block was set. Explosions, particles and sounds are printed
// as one line each and change nothing.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Monster;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final Map<List<Integer>, String[]> signLines = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getTypeAt(int x, int y, int z) {
        return blocks.getOrDefault(List.of(x, y, z), y < 64 ? Material.STONE : Material.AIR);
    }

    public void setTypeAt(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
        if (type != Material.SIGN)
            signLines.remove(List.of(x, y, z));
    }

    /** The four lines of the sign at that place, kept by the world. */
    public String[] getSignLinesAt(int x, int y, int z) {
        return signLines.computeIfAbsent(List.of(x, y, z), k -> new String[]{"", "", "", ""});
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Entity spawnEntity(Location location, EntityType type) {
        Entity entity = type.isHostile() ? new Monster(type, location) : new Creature(type, location);
        addEntity(entity);
        return entity;
    }

    public Item dropItem(Location location, ItemStack item) {
        Item drop = new Item(location, item);
        addEntity(drop);
        return drop;
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        return dropItem(location, item);
    }

    /**
     * Only logs a line and returns true, unlike Bukkit, where the explosion breaks blocks, hurts
     * entities and, with setFire, lights fires.
     */
    public boolean createExplosion(Location location, float power, boolean setFire) {
        Bukkit.getLogger().info(String.format(java.util.Locale.ROOT, "[explosion] at %s power %.2f fire %s", location, power, setFire));
        return true;
    }

    public void spawnParticle(Particle particle, Location location, int count) {
        Bukkit.getLogger().info("[particle] " + particle + " x" + count + " at " + location);
    }

    /**
     * The data argument is dropped, so a block-crack particle loses its block here.
     */
    public <T> void spawnParticle(Particle particle, Location location, int count, T data) {
        spawnParticle(particle, location, count);
    }

    /**
     * The pitch is left out of the logged line.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Bukkit.getLogger().info("[sound] " + sound + " at " + location + " volume " + volume);
    }
}
