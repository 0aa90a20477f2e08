/*
 * Announces, as a cancellable player event, that a player is applying custom enchants through an
 * enchant GUI, with a map from enchant type to level. The player is taken from the GUI's
 * getEnchanter, so the GUI must be non-null when the event is built. The map is kept as passed in,
 * without a copy here, so edits by listeners reach the caller's map.
 */
package calberex.minecraft.cenchants.event;

import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

import calberex.minecraft.cenchants.EnchantGUI;
import calberex.minecraft.cenchants.types.EnchantType;

public class PlayerCustomEnchantEvent extends PlayerEvent implements Cancellable {

    private static HandlerList handlers = new HandlerList();

    private final EnchantGUI enchantGUI;
    private final Map<EnchantType<?>, Integer> enchantMap;
    private boolean cancelled = false;

    public PlayerCustomEnchantEvent(EnchantGUI enchantGUI, Map<EnchantType<?>, Integer> enchantMap) {
        super(enchantGUI.getEnchanter());
        this.enchantGUI = enchantGUI;
        this.enchantMap = enchantMap;
    }

    public EnchantGUI getEnchantGUI() {
        return this.enchantGUI;
    }

    public Map<EnchantType<?>, Integer> getEnchantMap() {
        return this.enchantMap;
    }

    @Override
    public boolean isCancelled() {
        return this.cancelled;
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
