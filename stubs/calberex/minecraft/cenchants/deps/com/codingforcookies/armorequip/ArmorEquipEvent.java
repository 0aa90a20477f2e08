// Stand-in for codingforcookies' ArmorEquipEvent shaded into the plug-in: fired by ArmorListener
// when an entity puts on or takes off an armour piece; cancelling it cancels the click.
package calberex.minecraft.cenchants.deps.com.codingforcookies.armorequip;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class ArmorEquipEvent extends Event implements Cancellable {

    private static final HandlerList handlers = new HandlerList();

    private final LivingEntity entity;
    private final ItemStack oldArmorPiece;
    private final ItemStack newArmorPiece;
    private boolean cancelled = false;

    /**
     * @param oldArmorPiece the piece taken off, or null if the slot was empty
     * @param newArmorPiece the piece put on, or null if the slot is left empty
     */
    public ArmorEquipEvent(LivingEntity entity, ItemStack oldArmorPiece, ItemStack newArmorPiece) {
        this.entity = entity;
        this.oldArmorPiece = oldArmorPiece;
        this.newArmorPiece = newArmorPiece;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public ItemStack getOldArmorPiece() {
        return oldArmorPiece;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
