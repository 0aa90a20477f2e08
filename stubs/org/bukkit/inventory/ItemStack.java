// Stand-in for the Bukkit API (not served by any registry): a stack of items with its meta.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;
    /**
     * No method here adds to this map, so getEnchantmentLevel gives 0 for every enchantment and
     * isSimilar ignores enchantments, unlike Bukkit, where a stack keeps its enchantments and they
     * count in comparisons.
     */
    private Map<Enchantment, Integer> enchantments = new HashMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    public ItemStack(Material type, int amount, short durability) {
        this.type = type;
        this.amount = amount;
        this.durability = durability;
    }

    public ItemStack(ItemStack stack) {
        this(stack.type, stack.amount, stack.durability);
        this.meta = stack.meta == null ? null : stack.meta.clone();
        this.enchantments = new HashMap<>(stack.enchantments);
    }

    public Material getType() {
        return type;
    }

    public short getDurability() {
        return durability;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    public int getEnchantmentLevel(Enchantment enchantment) {
        return enchantments.getOrDefault(enchantment, 0);
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.isEmpty();
    }

    /** A copy of this stack's meta; AIR has none. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR)
            return null;
        return meta == null ? new ItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    @Override
    public ItemStack clone() {
        return new ItemStack(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack && amount == ((ItemStack) o).amount && isSimilar((ItemStack) o);
    }

    /** Equal but for the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && durability == other.durability
                && hasItemMeta() == other.hasItemMeta() && (!hasItemMeta() || meta.equals(other.meta));
    }

    @Override
    public int hashCode() {
        // Hashes only type, amount and durability, leaving out the meta that Bukkit's hash takes
        // in; equal stacks still hash alike.
        return Objects.hash(type, amount, durability);
    }

    @Override
    public String toString() {
        // Gives just the type and, when the amount is not 1, " x" and the amount, unlike Bukkit,
        // which wraps type, amount and meta in braces.
        return type + (amount != 1 ? " x" + amount : "");
    }
}
