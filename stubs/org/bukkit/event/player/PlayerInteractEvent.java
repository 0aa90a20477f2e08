// Stand-in for the Bukkit API (not served by any registry).
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Action action;
    private final ItemStack item;
    private final Block clickedBlock;
    private boolean cancel;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, Block clickedBlock) {
        super(player);
        this.action = action;
        this.item = item;
        this.clickedBlock = clickedBlock;
    }

    public Action getAction() {
        return action;
    }

    /** The stack in hand, or null for an empty hand. */
    public ItemStack getItem() {
        return item;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }

    /** The stand-in fires interactions for the main hand only. */
    public EquipmentSlot getHand() {
        return EquipmentSlot.HAND;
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
