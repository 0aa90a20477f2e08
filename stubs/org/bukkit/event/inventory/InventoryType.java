// Stand-in for the Bukkit API (not served by any registry).
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, PLAYER;

    public enum SlotType {
        CONTAINER, ARMOR, QUICKBAR, OUTSIDE
    }
}
