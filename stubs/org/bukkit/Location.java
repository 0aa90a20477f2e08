// Stand-in for the Bukkit API (not served by any registry): a place in a world.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.util.Vector;

public class Location implements Cloneable {
    private World world;
    private double x, y, z;
    private float yaw, pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0, 0);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() {
        return world;
    }

    public Block getBlock() {
        return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ());
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setY(double y) {
        this.y = y;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public Location add(Vector vec) {
        return add(vec.getX(), vec.getY(), vec.getZ());
    }

    public Location subtract(double x, double y, double z) {
        return add(-x, -y, -z);
    }

    /**
     * Worlds are not compared here, unlike Bukkit, which throws IllegalArgumentException when the
     * two locations lie in different worlds.
     */
    public double distanceSquared(Location o) {
        return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z);
    }

    public double distance(Location o) {
        return Math.sqrt(distanceSquared(o));
    }

    /** The unit vector the yaw and pitch look along. */
    public Vector getDirection() {
        double yawRad = Math.toRadians(yaw), pitchRad = Math.toRadians(pitch);
        double xz = Math.cos(pitchRad);
        return new Vector(-xz * Math.sin(yawRad), -Math.sin(pitchRad), xz * Math.cos(yawRad));
    }

    public Vector toVector() {
        return new Vector(x, y, z);
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z, yaw, pitch);
    }

    @Override
    public String toString() {
        // Gives only the coordinates, unlike Bukkit's Location, whose text also names the world,
        // yaw and pitch.
        return String.format(java.util.Locale.ROOT, "%.2f %.2f %.2f", x, y, z);
    }
}
