package calberex.minecraft.cenchants.base;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

import calberex.minecraft.cenchants.CustomEnchantsMain;

/**
 * A {@link SwitchableEnchantType} that, for triggers that do not activate the enchantment,
 * waits until a charge threshold is reached before passing the trigger on.
 * 
 * The {@link Function} supplied in {@link ChargedSwitchableEnchantType#ChargedSwitchableEnchantType(String, int, int, int, Function, String...)}
 * is checked periodically and returns true if charge should be added, and false otherwise.
 * Once the number of charges reaches the required charge, the trigger is handled as usual.
 */
public abstract class ChargedSwitchableEnchantType<DataType> extends SwitchableEnchantType<DataType> {
    /**
     * At most one pending charge task per holder. While an entry exists, further triggers for that
     * holder are dropped.
     */
    private Map<UUID, BukkitRunnable> uuidToRunnableMap = new HashMap<>();
    
    private final int requiredCharge;
    private final int chargeCheckFrequency;
    private final Function<DataType, Boolean> checkChargeFunction;
    
    public ChargedSwitchableEnchantType(String name, int maxLevel, int requiredCharge,
            int chargeCheckFrequency, Function<DataType, Boolean> checkChargeFunction, String... vars) {
        super(name, maxLevel, vars);
        this.requiredCharge = requiredCharge;
        this.chargeCheckFrequency = chargeCheckFrequency;
        this.checkChargeFunction = checkChargeFunction;
    }
    
    @Override
    protected void onEnchantTrigger(LivingEntity enchantHolder, EnchantTriggerData<DataType> data, int level, ItemStack enchantedItem) {
        // This drops activating triggers as well as deactivating ones until the pending charge
        // completes.
        if (uuidToRunnableMap.containsKey(enchantHolder.getUniqueId())) {
            return;
        }
        
        // Only deactivation waits for charge. Activation goes straight to the normal toggle.
        if (!data.activate) {
            new BukkitRunnable() {
                int currentCharge;
                
                {
                    // The task is registered in the initializer, so the map entry exists before
                    // runTaskTimer schedules it.
                    uuidToRunnableMap.put(enchantHolder.getUniqueId(), this);
                }
                
                @Override
                public void run() {
                    if (checkChargeFunction.apply(data.data)) {
                        currentCharge++;
                    }
                    
                    // With requiredCharge 3 and chargeCheckFrequency 20, checks run at ticks 0, 20
                    // and 40. The trigger passes on at tick 40 at the earliest.
                    if (currentCharge >= requiredCharge) {
                        // Cancelling first clears the map entry before the deactivation is handed
                        // on.
                        cancel();
                        ChargedSwitchableEnchantType.super.onEnchantTrigger(enchantHolder, data, level, enchantedItem);
                    }
                }
                
                @Override
                public synchronized void cancel() throws IllegalStateException {
                    super.cancel();
                    uuidToRunnableMap.remove(enchantHolder.getUniqueId());
                }
            }.runTaskTimer(CustomEnchantsMain.get(), 0, chargeCheckFrequency);
        } else {
            super.onEnchantTrigger(enchantHolder, data, level, enchantedItem);
        }
    }
}
