// Stand-in for the Bukkit API (not served by any registry).
package org.bukkit.event.inventory;

public enum InventoryAction {
    PICKUP_ALL, PICKUP_HALF, DROP_ONE_SLOT, DROP_ALL_SLOT
}
