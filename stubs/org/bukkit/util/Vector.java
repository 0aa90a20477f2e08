// Stand-in for the Bukkit API (not served by any registry): a mutable 3D vector.
package org.bukkit.util;

import java.util.Locale;

public class Vector implements Cloneable {
    private double x, y, z;

    public Vector() {
    }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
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

    public Vector setX(double x) {
        this.x = x;
        return this;
    }

    public Vector setY(double y) {
        this.y = y;
        return this;
    }

    public Vector setZ(double z) {
        this.z = z;
        return this;
    }

    public Vector add(Vector o) {
        x += o.x;
        y += o.y;
        z += o.z;
        return this;
    }

    public Vector subtract(Vector o) {
        x -= o.x;
        y -= o.y;
        z -= o.z;
        return this;
    }

    public Vector multiply(double m) {
        x *= m;
        y *= m;
        z *= m;
        return this;
    }

    public double dot(Vector o) {
        return x * o.x + y * o.y + z * o.z;
    }

    public Vector crossProduct(Vector o) {
        double nx = y * o.z - o.y * z, ny = z * o.x - o.z * x, nz = x * o.y - o.x * y;
        x = nx;
        y = ny;
        z = nz;
        return this;
    }

    public double lengthSquared() {
        return x * x + y * y + z * z;
    }

    public double length() {
        return Math.sqrt(lengthSquared());
    }

    public Vector normalize() {
        return multiply(1 / length());
    }

    @Override
    public Vector clone() {
        return new Vector(x, y, z);
    }

    @Override
    public String toString() {
        // Prints each part to two decimals here, while Bukkit's own Vector joins the full double
        // values with commas.
        return String.format(Locale.ROOT, "%.2f,%.2f,%.2f", x, y, z);
    }
}
