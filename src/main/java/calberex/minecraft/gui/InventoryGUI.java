/*
 * Contract for chest menus spread over one or more inventories, where every slot carries a
 * ClickResponse whose result decides whether a click is cancelled. Implementations supply the
 * inventory list and the per-slot response storage. The default methods place items, fill the
 * first free slot across pages and open the first inventory. InventoryRegister keeps a static map
 * from inventory to GUI and, as a Listener, forwards click and close events for mapped
 * inventories. A click is cancelled when the response returns true.
 */
package calberex.minecraft.gui;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public interface InventoryGUI {

    // Rounds up to the next multiple of nine (one inventory row)
    static int roundToNine(int num) {
        if (num % 9 == 0)
            return num;
        // Adds the shortfall to the next row, e.g. 10 gives 10 + 9 - 1 = 18, while 27 and 0 stay
        // as they are.
        return num + 9 - (num % 9);
    }

    /**
     * Returning true cancels the click, so plain items in a menu cannot be picked up or moved.
     */
    static ClickResponse STANDARD_RESPONSE = (HumanEntity entity, Inventory clicked, int slot, ClickType clickType) -> true;

    List<Inventory> getInventories();

    void updateClickResponse(Inventory inventory, int slot, ClickResponse response);

    ClickResponse getResponse(HumanEntity entity, Inventory inventory, int slot);

    default void open(HumanEntity entity) {
        List<Inventory> inventories = this.getInventories();
        // With no inventories, the entity gets a message instead of an empty menu.
        if (inventories.size() == 0)
            entity.sendMessage(ChatColor.RED + "No entries to display.");
        else
            entity.openInventory(inventories.get(0));
    }

    default boolean addItem(ItemStack item, Inventory startInventory, int startPos, ClickResponse response) {
        List<Inventory> inventories = this.getInventories();
        // The search begins at the page of startInventory, not at the first page.
        int i = inventories.indexOf(startInventory);
        // Puts the item into the first empty slot from the start position onwards
        main:
        {
            for (; i < inventories.size(); i++) {
                Inventory inventory = inventories.get(i);
                for (int j = startPos; j < inventory.getSize(); j++) {
                    if (inventory.getItem(j) == null) {
                        setItem(inventory, j, item, response);
                        break main;
                    }
                }
                // Only the first page searched starts at startPos; later pages are scanned from
                // slot 0, e.g. startPos 5 on a full page 0 continues at page 1 slot 0.
                startPos = 0;
            }
            // Reached only when every remaining page is full; a successful placement breaks out of
            // the labelled block and skips this.
            return false;
        }
        return true;
    }

    default boolean addItem(ItemStack item, ClickResponse response) {
        // Starts at the first inventory, slot 0, so at least one inventory must already exist.
        return this.addItem(item, this.getInventories().get(0), 0, response);
    }

    default void setItem(Inventory inventory, int pos, ItemStack item, ClickResponse response) {
        // A null response is replaced so that every slot set here has a stored response.
        if (response == null)
            response = STANDARD_RESPONSE;
        inventory.setItem(pos, item);
        this.updateClickResponse(inventory, pos, response);
    }

    default void onClose(HumanEntity entity, Inventory closed) {
    }

    default boolean addItem(ItemStack item) {
        return this.addItem(item, STANDARD_RESPONSE);
    }

    default void setItem(Inventory inventory, int pos, ItemStack item) {
        this.setItem(inventory, pos, item, STANDARD_RESPONSE);
    }

    default boolean onClick(HumanEntity entity, Inventory clicked, int slot, ClickType clickType) {
        try {
            // The response's return value becomes the cancel decision in InventoryRegister.
            return this.getResponse(entity, clicked, slot).respond(entity, clicked, slot, clickType);
        } catch (Exception ex) {
            entity.sendMessage(ChatColor.RED + "Something went wrong.");
            ex.printStackTrace();
            // After a failing response, the click is still cancelled so the menu item stays in
            // place.
            return true;
        }
    }

    public interface ClickResponse {
        boolean respond(HumanEntity entity, Inventory clicked, int slot, ClickType clickType);
    }

    class InventoryRegister implements Listener {
        /**
         * Shared by all GUIs; an entry remains until unregisterInventory removes it.
         */
        private static Map<Inventory, InventoryGUI> inventoryGUIMap = new HashMap<>();

        public static void registerInventory(Inventory inventory, InventoryGUI gui) {
            InventoryRegister.inventoryGUIMap.put(inventory, gui);
        }


        public static void unregisterInventory(Inventory inventory) {
            InventoryRegister.inventoryGUIMap.remove(inventory);
        }


        public static InventoryGUI getGUI(Inventory inventory) {
            return InventoryRegister.inventoryGUIMap.get(inventory);
        }


        @EventHandler
        public void onClick(InventoryClickEvent event) {
            // Inventories that were never registered, such as the player's own inventory, map to
            // no GUI, so clicks in them pass through untouched.
            InventoryGUI gui = getGUI(event.getClickedInventory());
            if (gui != null) {
                if (gui.onClick(event.getWhoClicked(), event.getClickedInventory(), event.getSlot(), event.getClick()))
                    event.setCancelled(true);
            }
        }

        @EventHandler
        public void onClose(InventoryCloseEvent event) {
            InventoryGUI gui = getGUI(event.getInventory());
            if (gui != null) {
                // Close events are forwarded the same way, using the inventory that was closed.
                gui.onClose(event.getPlayer(), event.getInventory());
            }
        }
    }

}
