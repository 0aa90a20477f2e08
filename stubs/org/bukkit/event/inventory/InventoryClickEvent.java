// Stand-in for the Bukkit API (not served by any registry). A click on a slot of an inventory (null and OUTSIDE for a click outside the window).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int slot;
    private final InventoryType.SlotType slotType;
    private final ClickType click;
    private final InventoryAction action;
    private final ItemStack cursor;
    private boolean cancel;

    public InventoryClickEvent(HumanEntity who, Inventory clicked, int slot, InventoryType.SlotType slotType, ClickType click,
                               InventoryAction action, ItemStack cursor) {
        super(who, clicked);
        this.slot = slot;
        this.slotType = slotType;
        this.click = click;
        this.action = action;
        this.cursor = cursor;
    }

    public HumanEntity getWhoClicked() {
        return who;
    }

    public Inventory getClickedInventory() {
        return inventory;
    }

    public int getSlot() {
        return slot;
    }

    public InventoryType.SlotType getSlotType() {
        return slotType;
    }

    public ClickType getClick() {
        return click;
    }

    public InventoryAction getAction() {
        return action;
    }

    /** The stack in the clicked slot, or null. */
    public ItemStack getCurrentItem() {
        return inventory == null || slot < 0 ? null : inventory.getItem(slot);
    }

    public ItemStack getCursor() {
        return cursor;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }
}
