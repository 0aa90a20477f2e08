/*
 * Single-inventory menu: the constructor creates one inventory rounded up to whole rows and
 * registers it, so the shared click listener routes its clicks here, where each slot's stored
 * response decides whether the click is cancelled.
 */
package calberex.minecraft.gui;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class BasicGUI implements InventoryGUI {

    private final Inventory inventory;
    /**
     * Keyed by slot alone, because only one inventory exists; slots never set fall back to
     * STANDARD_RESPONSE.
     */
    private Map<Integer, ClickResponse> responseMap = new HashMap<>();

    public BasicGUI(String title, int size) {
        this.inventory = Bukkit.createInventory(null, InventoryGUI.roundToNine(size), title);
        // Without this entry, InventoryRegister finds no GUI for the inventory and its clicks are
        // not handled.
        InventoryRegister.registerInventory(this.inventory, this);
    }

    @Override
    public List<Inventory> getInventories() {
        return Collections.singletonList(this.inventory);
    }

    public Inventory getInventory() {
        return this.inventory;
    }

    @Override
    public void updateClickResponse(Inventory inventory, int slot, ClickResponse response) {
        responseMap.put(slot, response);
    }

    @Override
    public ClickResponse getResponse(HumanEntity entity, Inventory inventory, int slot) {
        return responseMap.getOrDefault(slot, STANDARD_RESPONSE);
    }
}
