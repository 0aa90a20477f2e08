// Stand-in for the Bukkit API (not served by any registry).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryCloseEvent extends InventoryEvent {
    public InventoryCloseEvent(HumanEntity who, Inventory inventory) {
        super(who, inventory);
    }

    public HumanEntity getPlayer() {
        return who;
    }
}
