// Stand-in for the Bukkit API (not served by any registry): a stack's name, lore and flags.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bukkit.inventory.ItemFlag;

/**
 * ItemMeta is an interface in Bukkit that only an item factory or a stack hands out; here it is a
 * plain class that ItemStack builds with new.
 */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        for (ItemFlag flag : itemFlags)
            flags.add(flag);
    }

    public boolean isEmpty() {
        return displayName == null && lore == null && flags.isEmpty();
    }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.lore = lore == null ? null : new ArrayList<>(lore);
        copy.flags = EnumSet.copyOf(flags);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta && Objects.equals(displayName, ((ItemMeta) o).displayName)
                && Objects.equals(lore, ((ItemMeta) o).lore) && flags.equals(((ItemMeta) o).flags);
    }

    @Override
    public int hashCode() {
        // Leaves the flags out of the hash; equals still compares them.
        return Objects.hash(displayName, lore);
    }
}
