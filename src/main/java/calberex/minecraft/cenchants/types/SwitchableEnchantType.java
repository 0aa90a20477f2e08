/*
 * Splits an enchant's trigger into switching on and switching off. Each trigger carries an
 * EnchantTriggerData. onEnchantTrigger pairs its predicate with its payload for toggleOn, or calls
 * toggleOff when activate is false. RemoveArmorListener switches off every switchable enchant
 * found on an armor piece that is being taken off. It calls toggleOff directly, so no
 * EnchantUseEvent is fired and the enabled flag is not checked.
 */
package calberex.minecraft.cenchants.types;

import java.util.function.BiFunction;

import javafx.util.Pair;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;

import calberex.minecraft.cenchants.deps.com.codingforcookies.armorequip.ArmorEquipEvent;
import calberex.minecraft.cenchants.handler.EnchantHandler;

public abstract class SwitchableEnchantType<DataType> extends EnchantType<SwitchableEnchantType.EnchantTriggerData<DataType>> {

    public SwitchableEnchantType(String name, int maxLevel, String... vars) {
        super(name, maxLevel, vars);
    }

    protected void onEnchantTrigger(LivingEntity enchantHolder, EnchantTriggerData<DataType> data, int level, ItemStack enchantedItem) {
        // Switching off ignores the payload and the level.
        if(data.activate) {
            toggleOn(enchantHolder, new Pair<>(data.enabledFunction, data.data), level, enchantedItem);
        }
        else {
            toggleOff(enchantHolder, enchantedItem);
        }
    }

    protected abstract void toggleOn(LivingEntity enchantHolder, Pair<BiFunction<LivingEntity, ItemStack, Boolean>, DataType> data, int level, ItemStack enchantedItem);

    protected abstract void toggleOff(LivingEntity enchantHolder, ItemStack enchantedItem);

    public static class EnchantTriggerData<DataType> {
        /**
         * A predicate over holder and item that is passed to toggleOn; the updating subclass
         * checks it on every cycle.
         */
        BiFunction<LivingEntity, ItemStack, Boolean> enabledFunction;
        boolean activate;
        DataType data;

        public EnchantTriggerData(BiFunction<LivingEntity, ItemStack, Boolean> enabledFunction, boolean activate, DataType data) {
            this.enabledFunction = enabledFunction;
            this.activate = activate;
            this.data = data;
        }
    }

    public static class RemoveArmorListener implements Listener {
        
        /**
         * Runs at HIGH priority and is skipped when another listener has cancelled the equip
         * event, so a cancelled removal leaves the effects running.
         */
        @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
        public void onArmorRemove(ArmorEquipEvent e) {
            if (e.getOldArmorPiece() != null) {
                for (EnchantType<?> type : EnchantHandler.getEnchantsOn(e.getOldArmorPiece())) {
                    if (type instanceof SwitchableEnchantType) {
                        ((SwitchableEnchantType<?>) type).toggleOff(e.getEntity(), e.getOldArmorPiece());
                    }
                }
            }
        }
    }

}
