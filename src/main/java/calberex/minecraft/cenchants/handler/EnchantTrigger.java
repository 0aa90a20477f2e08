package calberex.minecraft.cenchants.handler;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javafx.util.Pair;

import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

import calberex.minecraft.cenchants.types.EnchantType;

public class EnchantTrigger<Trigger> {
    /**
     * A shared fetch function that always yields null, for enchants that take no data.
     */
    private static final Function<?, Object> nullDataFetch = o -> null;
    /**
     * One entry per enchant type. Registering the same type again replaces its fetch function and
     * binding.
     */
    protected Map<EnchantType<?>, Pair<Function<Trigger, ?>, EnchantBinding>> registeredEnchants;

    public EnchantTrigger() {
        registeredEnchants = new HashMap<>();
    }

    /**
     * Register an enchant's function to act off of the input.
     * Note: the return type of the function needs to match the enchant type being input.
     *
     * @param enchantType  The enchant type.
     * @param fetchFunction The function to fetch the data for the enchant from the trigger.
     * @param binding  The class binding how to trigger the enchant, given the specific enchant is on the item.
     */
    public <DataType> void registerEnchant(EnchantType<DataType> enchantType, Function<Trigger, DataType> fetchFunction, EnchantBinding binding) {
        registeredEnchants.put(enchantType, new Pair<>(fetchFunction, binding));
    }

    /**
     * Register an enchant's function to act off of the input.
     * The input will be passed as-is to the function.
     *
     * @param enchantType  The enchant type.
     * @param binding  The class binding how to trigger the enchant, given the specific enchant is on the item.
     */
    public void registerEnchant(EnchantType<Trigger> enchantType, EnchantBinding binding) {
        // The identity fetch requires the enchant's data type to be Trigger itself.
        registerEnchant(enchantType, trigger -> trigger, binding);
    }

    /**
     * Register an enchant that does not take any data; null is passed to it as its data.
     * If Trigger has any data that this uses, you should not use this method.
     *
     * @param enchantType The enchant type.
     * @param binding  The class binding how to trigger the enchant, given the specific enchant is on the item.
     */
    public <DataType> void registerNoDataEnchant(EnchantType<DataType> enchantType, EnchantBinding binding) {
        // The raw Pair gets past the generic mismatch between Function<?, Object> and
        // Function<Trigger, ?>.
        registeredEnchants.put(enchantType, new Pair(nullDataFetch, binding));
    }

    /*
        Trigger Enchant Code
     */

    /**
     * When the event occurs, this should be called so that all the specified enchant types can be called and their events enacted.
     *
     * @param enchantHolder The entity with the enchanted items.
     * @param trigger The trigger, to be passed to all the enchants according to their function.
     */
    public void callTrigger(LivingEntity enchantHolder, Trigger trigger) {
        for (Map.Entry<EnchantType<?>, Pair<Function<Trigger, ?>, EnchantBinding>> entry : registeredEnchants.entrySet()) {
            // Every fetch function and binding runs on each call, even when no item holds the
            // enchant. HashMap order makes the order in which enchants fire unspecified.
            triggerEnchants(enchantHolder, entry.getKey(), entry.getValue().getKey().apply(trigger), entry.getValue().getValue().getItemsHere(enchantHolder));
        }
    }

    protected static <E> void triggerEnchants(LivingEntity enchantHolder, EnchantType<E> type, Object data, ItemStack[] items) {
        // An unchecked cast. Type agreement rests on the registerEnchant signatures, and a
        // mismatch only shows up where the enchant uses its data.
        EnchantHandler.triggerEnchants(enchantHolder, type, (E) data, items);
    }
}
