/*
 * Holds the items and experience that a player's block break will yield, so listeners can edit
 * them after the break is known. The drops collection is handed out as given, so listeners change
 * drops by mutating it. Experience is replaced through setXpToDrop. The event is not cancellable,
 * and onBreakMonitor reads both values back after firing it.
 */
package calberex.minecraft.cenchants.event;

import java.util.Collection;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class ItemDropAfterBlockBreakEvent extends Event {

	private static HandlerList handlerList = new HandlerList();
	
	private final Player player;
	private final Block block;
	private final Collection<ItemStack> drops;
	private int xpToDrop;
	
	public ItemDropAfterBlockBreakEvent(Player player, Block block, Collection<ItemStack> drops, int xpToDrop) {
		this.player = player;
		this.block = block;
		this.drops = drops;
		this.xpToDrop = xpToDrop;
	}

	public Player getPlayer() {
		return player;
	}

	public Block getBlock() {
		return block;
	}

	public Collection<ItemStack> getDrops() {
		return drops;
	}
	
	public int getXpToDrop() {
		return xpToDrop;
	}
	
	public void setXpToDrop(int xp) {
		this.xpToDrop = xp;
	}
	
	public static HandlerList getHandlerList() {
		return handlerList;
	}

	@Override
	public HandlerList getHandlers() {
		return handlerList;
	}
}
