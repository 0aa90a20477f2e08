// Stand-in for the Bukkit API (not served by any registry): an attribute's value.
package org.bukkit.attribute;

public class AttributeInstance {
    private final double value;

    public AttributeInstance(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
