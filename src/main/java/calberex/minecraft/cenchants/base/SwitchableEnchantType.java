package calberex.minecraft.cenchants.base;

import java.util.function.BiFunction;

import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

import calberex.minecraft.Pair;

/**
 * <p>An enchantment that represents a switchable handler.
 * 
 * <p>When the player unequips the item, the switch will be turned off.
 * Thus, you must handle logic moving to initialize the enchant as well as cleaning it up.</p>
 * 
 * <p>It is recommended, in many cases, that for the loop, you subclass {@link SwitchableUpdatingEnchantType}.
 * This will handle data transfer 'across' updates.</p>
 * 
 * <p>In addition, you must register {@link SwitchableEnchantType.RemoveArmorListener} in the event system.
 * Alternatively, when processing events, toggle it off when its associated armor is removed. This is an
 * important task that enchantment creators using {@link SwitchableEnchantType} (or any of its subclasses) must perform.</p>
 * 
 * @param <DataType> the type of data (besides a triggering entity and the item) that will be needed to toggle the enchantment on.
 */
public abstract class SwitchableEnchantType<DataType> extends EnchantType<SwitchableEnchantType.EnchantTriggerData<DataType>> {
    
    public SwitchableEnchantType(String name, int maxLevel, String... vars) {
        super(name, maxLevel, vars);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onEnchantTrigger(LivingEntity enchantHolder, EnchantTriggerData<DataType> data, int level, ItemStack enchantedItem) {
        // Activation pairs the enabled-check function with the data. Deactivation ignores both the
        // data and the level.
        if (data.activate) {
            toggleOn(enchantHolder, new Pair<>(data.enabledFunction, data.data), level, enchantedItem);
        } else {
            toggleOff(enchantHolder, enchantedItem);
        }
    }

    /**
     * Executed when someone toggles the enchant on.
     * 
     * @param enchantHolder The {@link LivingEntity} possessing the enchant.
     * @param data A {@link Pair} containing the data supplied in
     *             {@link SwitchableEnchantType#triggerEnchantment(LivingEntity, Object, int, ItemStack)}.
     * @param level The level of the enchantment.
     * @param enchantedItem The item holding the enchantment.
     */
    protected abstract void toggleOn(LivingEntity enchantHolder, Pair<BiFunction<LivingEntity, ItemStack, Boolean>, DataType> data, int level, ItemStack enchantedItem);

    /**
     * Toggles the enchant off when the event in {@link EnchantType#onEnchantTrigger(LivingEntity, Object, int, ItemStack) onEnchantTrigger}
     * is fired with a value set to 'false'.
     * 
     * @param enchantHolder The {@link LivingEntity} possessing the enchant.
     * @param enchantedItem The item holding the enchantment.
     */
    protected abstract void toggleOff(LivingEntity enchantHolder, ItemStack enchantedItem);
    
    /**
     * The data passed when triggering a switchable enchantment: whether to switch it on or off,
     * the function telling whether it should stay enabled, and the enchant-specific data.
     */
    public static class EnchantTriggerData<DataType> {
        /**
         * These fields are package-private, so only code in this package can read them.
         */
        BiFunction<LivingEntity, ItemStack, Boolean> enabledFunction;
        boolean activate;
        DataType data;

        public EnchantTriggerData(BiFunction<LivingEntity, ItemStack, Boolean> enabledFunction, boolean activate,
                DataType data) {
            this.enabledFunction = enabledFunction;
            this.activate = activate;
            this.data = data;
        }
    }
}
