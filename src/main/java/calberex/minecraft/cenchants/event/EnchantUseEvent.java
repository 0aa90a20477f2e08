/*
 * Carries one use of a custom enchant by a living entity as a cancellable Bukkit event: the
 * enchant type, the item bearing it, a data value typed by the enchant, and a level. Listeners may
 * replace the data and level or cancel the use. The event only stores what they set. One static
 * HandlerList serves both getHandlers and getHandlerList, as Bukkit's event system requires.
 */
package calberex.minecraft.cenchants.event;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityEvent;
import org.bukkit.inventory.ItemStack;

import calberex.minecraft.cenchants.types.EnchantType;

public class EnchantUseEvent<DataType> extends EntityEvent implements Cancellable {

    private static HandlerList handlers = new HandlerList();

    private final EnchantType<DataType> enchantType;
    private final ItemStack enchantedItem;
    /**
     * Data and level are not final, so a listener can change what the enchant runs with before the
     * caller reads them back.
     */
    private DataType data;
    private int level;
    private boolean cancelled;

    public EnchantUseEvent(LivingEntity enchantExecutor, EnchantType<DataType> enchantType, DataType data, int level, ItemStack enchantedItem) {
        super(enchantExecutor);
        this.enchantType = enchantType;
        this.data = data;
        this.level = level;
        this.enchantedItem = enchantedItem;
    }

    public EnchantType<DataType> getEnchantType() {
        return this.enchantType;
    }

    public ItemStack getEnchantedItem() {
        return this.enchantedItem;
    }

    public DataType getData() {
        return this.data;
    }

    public void setData(DataType data) {
        this.data = data;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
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
    public LivingEntity getEntity() {
        // The cast always holds, because the only constructor passes a LivingEntity to the
        // superclass.
        return (LivingEntity) super.getEntity();
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

}
