package calberex.minecraft.cenchants.handler;

import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import javafx.util.Pair;

import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

import calberex.minecraft.cenchants.types.EnchantType;
import calberex.minecraft.cenchants.types.SwitchableEnchantType;

public class EnchantTriggerToggle<Trigger> extends EnchantTrigger<Trigger> {
    /**
     * Asked per entity and item whether the toggle is on. It is handed to every enchant inside its
     * trigger data.
     */
    private BiFunction<LivingEntity, ItemStack, Boolean> isToggledOnFunction;

    public EnchantTriggerToggle(BiFunction<LivingEntity, ItemStack, Boolean> isToggledOnFunction) {
        super();
        this.isToggledOnFunction = isToggledOnFunction;
    }

    /**
     * Triggers all registered enchants, wrapping their data together with the toggle function and the given flag.
     *
     * @param enchantHolder The entity with the enchanted items.
     * @param trigger The trigger, to be passed to all the enchants according to their function.
     * @param triggerFromGoodSource The flag passed on to the enchants in their trigger data.
     */
    public void callTrigger(LivingEntity enchantHolder, Trigger trigger, boolean triggerFromGoodSource) {
        // Enchants fired here receive an EnchantTriggerData wrapper rather than the fetched value.
        // The inherited two-argument callTrigger passes the value unwrapped.
        for (Map.Entry<EnchantType<?>, Pair<Function<Trigger, ?>, EnchantBinding>> entry : registeredEnchants.entrySet()) {
            triggerEnchants(enchantHolder,
                    entry.getKey(),
                    new SwitchableEnchantType.EnchantTriggerData<>(isToggledOnFunction, triggerFromGoodSource, entry.getValue().getKey().apply(trigger)),
                    entry.getValue().getValue().getItemsHere(enchantHolder));
        }
    }

    public boolean isToggledOn(LivingEntity entity, ItemStack item) {
        return isToggledOnFunction.apply(entity, item);
    }
}
