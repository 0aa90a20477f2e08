// Stand-in for the Bukkit API (not served by any registry): a row of item slots.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private final ItemStack[] contents;
    private final String title;

    public Inventory(int size, String title) {
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return contents.length;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int index) {
        return contents[index];
    }

    public void setItem(int index, ItemStack item) {
        contents[index] = item;
    }

    /** How many slots, from the first, addItem may fill. */
    protected int getStorageSize() {
        return contents.length;
    }

    public ItemStack[] getContents() {
        return contents.clone();
    }

    /** Puts each stack in the first empty slot; returns, by argument index, those that found none. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        outer:
        for (int i = 0; i < items.length; i++) {
            for (int slot = 0; slot < getStorageSize(); slot++)
                if (contents[slot] == null) {
                    contents[slot] = items[i];
                    continue outer;
                }
            left.put(i, items[i]);
        }
        return left;
    }
}
