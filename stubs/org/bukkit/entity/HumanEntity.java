// Stand-in for the Bukkit API (not served by any registry): a player's body with its inventory and
// the inventory screen it has open. Opening one while another is open closes the first.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public abstract class HumanEntity extends LivingEntity implements CommandSender {
    private final PlayerInventory inventory = new PlayerInventory();
    private Inventory openInventory;

    public HumanEntity(EntityType type, Location location) {
        super(type, location);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public EntityEquipment getEquipment() {
        return inventory.getEquipment();
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void openInventory(Inventory inventory) {
        closeInventory();
        openInventory = inventory;
    }

    public void closeInventory() {
        Inventory closing = openInventory;
        if (closing != null) {
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, closing));
            if (openInventory == closing)
                openInventory = null;
        }
    }
}
