// Stand-in for codingforcookies' ArmorListener shaded into the plug-in: fires ArmorEquipEvent for a
// right-click with an armour piece whose slot is empty and for an inventory click on an armour
// slot; cancelling the ArmorEquipEvent cancels that click.
package calberex.minecraft.cenchants.deps.com.codingforcookies.armorequip;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class ArmorListener implements Listener {

    // A click that is already cancelled puts nothing on, so it fires nothing.
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        ItemStack item = event.getItem();
        if (isEmpty(item)) {
            return;
        }
        Player player = event.getPlayer();
        PlayerInventory inventory = player.getInventory();
        String name = item.getType().name();
        ItemStack current;
        if (name.endsWith("_HELMET")) {
            current = inventory.getHelmet();
        } else if (name.endsWith("_CHESTPLATE")) {
            current = inventory.getChestplate();
        } else if (name.endsWith("_LEGGINGS")) {
            current = inventory.getLeggings();
        } else if (name.endsWith("_BOOTS")) {
            current = inventory.getBoots();
        } else {
            return;
        }
        if (!isEmpty(current)) {
            return;
        }
        ArmorEquipEvent armorEvent = new ArmorEquipEvent(player, null, item);
        Bukkit.getPluginManager().callEvent(armorEvent);
        if (armorEvent.isCancelled()) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getSlotType() != InventoryType.SlotType.ARMOR) {
            return;
        }
        // An empty slot or cursor (null or AIR) is passed on as null.
        ItemStack oldPiece = isEmpty(event.getCurrentItem()) ? null : event.getCurrentItem();
        ItemStack newPiece = isEmpty(event.getCursor()) ? null : event.getCursor();
        if (oldPiece == null && newPiece == null) {
            return;
        }
        ArmorEquipEvent armorEvent = new ArmorEquipEvent(event.getWhoClicked(), oldPiece, newPiece);
        Bukkit.getPluginManager().callEvent(armorEvent);
        if (armorEvent.isCancelled()) {
            event.setCancelled(true);
        }
    }

    private static boolean isEmpty(ItemStack item) {
        return item == null || item.getType() == Material.AIR;
    }
}
