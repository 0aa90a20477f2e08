// Stand-in for the Bukkit API (not served by any registry): a vanilla enchantment.
package org.bukkit.enchantments;

public class Enchantment {
    public static final Enchantment DURABILITY = new Enchantment("DURABILITY");
    private final String name;

    private Enchantment(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
