package calberex.minecraft.cenchants.base;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

import calberex.minecraft.Pair;
import calberex.minecraft.cenchants.CustomEnchantsMain;

/**
 * <p>A switchable enchantment that runs on a set specified interval until toggled off.</p>
 *
 * <p>Enchantments of this class must call {@link SwitchableUpdatingEnchantType#SwitchableUpdatingEnchantType(String, int, long, long, String...)} or
 * {@link SwitchableUpdatingEnchantType#SwitchableUpdatingEnchantType(String, int, long, String...)} from their constructors.
 * The first method takes the following arguments:
   * <ul>
     * <li>String name: the name of the enchantment.</li>
     * <li>int maxLevel: the maximum level of the enchantment that can be handled by the custom enchantment handler.</li>
     * <li>long updateRate: the rate in TICKS that the {@link SwitchableUpdatingEnchantType#onEnchantExecuteCycle(LivingEntity, Object, int, ItemStack, PersistentData)} function will be called on.</li>
     * <li>long initialDelay: the delay in TICKS before the first execution cycle.</li>
     * <li>cfgVariables: an array of Strings containing the names of any constant fields that will be read from the configuration files, in the subclass of this enchantment.</li>
   * </ul>
 * The accessibility of the field that is denoted by this value will be forced to true.</p>
 *
 * <p>If using the second constructor, the update rate will be used for the initial delay.
 * Otherwise, this works just like the above.</p>
 *
 * @param <DataType> The amount of data besides a player/item that is needed to toggle the enchantment off or on.
 */
public abstract class SwitchableUpdatingEnchantType<DataType> extends SwitchableEnchantType<DataType> {
    /**
     * There is at most one running task per holder and item pair for this enchant.
     */
    private Map<EnabledEnchant, BukkitTask> enabledEnchants = new HashMap<>();

    private final long updateRate;
    private final long initialDelay;

    public SwitchableUpdatingEnchantType(String name, int maxLevel, long updateRate, long initialDelay, String... cfgVariables) {
        super(name, maxLevel, cfgVariables);
        this.updateRate = updateRate;
        this.initialDelay = initialDelay;
    }

    public SwitchableUpdatingEnchantType(String name, int maxLevel, long updateRate, String... cfgVariables) {
        // The first cycle runs one full period after toggling on.
        this(name, maxLevel, updateRate, updateRate, cfgVariables);
    }
    
    public long getUpdateRate() {
        return updateRate;
    }

    public long getInitialDelay() {
        return initialDelay;
    }
    
    public boolean isActive(LivingEntity entity, ItemStack item) {
        // The lookup key is built fresh each time, so it depends on EnabledEnchant equality, and
        // through that on ItemStack.equals for the item.
        return enabledEnchants.containsKey(new EnabledEnchant(entity, item));
    }

    @Override
    protected void toggleOn(LivingEntity enchantHolder, Pair<BiFunction<LivingEntity, ItemStack, Boolean>, DataType> data, int level, ItemStack enchantedItem) {
        // Stopping any existing task first ensures re-triggering never leaves two timers for the
        // same pair.
        toggleOff(enchantHolder, enchantedItem);

        // The three-argument constructor stores the scheduled task in enabledEnchants.
        new EnabledEnchant(new BukkitRunnable(){
            // This is created once per toggle-on and shared by every cycle of this task. A new
            // toggle-on starts with fresh data.
            PersistentData persistentData = createPersistentData();

            @Override
            public void run() {
                try {
                    // The enabled function is checked before every cycle, and false switches the
                    // enchant off instead of running it.
                    if (data.getKey().apply(enchantHolder, enchantedItem)) {
                        onEnchantExecuteCycle(enchantHolder, data.getValue(), level, enchantedItem, persistentData);
                    } else {
                        toggleOff(enchantHolder, enchantedItem);
                    }
                } catch (Exception ex) {
                    Bukkit.getLogger().log(Level.WARNING, "An unexpected exception occurred during an enchant update cycle. Stacktrace below:");
                    ex.printStackTrace();
                    // This switches the enchant off: the enabledEnchants entry is removed and the
                    // timer stops.
                    toggleOff(enchantHolder, enchantedItem);
                    cancel();
                }
            }
        }.runTaskTimer(JavaPlugin.getPlugin(CustomEnchantsMain.class), initialDelay, updateRate), enchantHolder, enchantedItem);
    }

    @Override
    protected void toggleOff(LivingEntity enchantHolder, ItemStack enchantedItem) {
        // Toggling off a pair with no running task does nothing.
        BukkitTask task = enabledEnchants.remove(new EnabledEnchant(enchantHolder, enchantedItem));

        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Called on the initialization step of the enchantment.
     * 
     * @return A new {@link PersistentData} object, or null.
     */
    protected PersistentData createPersistentData() {
        // The default holds null data, and an override returning null passes null to every cycle.
        return new PersistentData();
    }

    /**
     * Called on every execution cycle for the enchant.
     * 
     * @param enchantHolder The {@link LivingEntity} possessing the enchant.
     * @param data The unique data needed to trigger the enchant.
     * @param level The level of the enchant.
     * @param enchantedItem The item holding the enchant.
     * @param persistentData The persistent data generated in {@link SwitchableUpdatingEnchantType#createPersistentData()}.
     */
    protected abstract void onEnchantExecuteCycle(LivingEntity enchantHolder, DataType data, int level, ItemStack enchantedItem, PersistentData persistentData);

    /**
     * A set of data that can be initialized on a per-enchantment and per-item basis.
     */
    public static class PersistentData {
        public Object data;

        public PersistentData(Object data) {
            this.data = data;
        }
        
        public PersistentData() {}
    }

    /**
     * This is a non-static inner class so the registering constructor can reach this enchant's
     * map.
     */
    private class EnabledEnchant {
        LivingEntity entity;
        ItemStack item;

        public EnabledEnchant(BukkitTask task, LivingEntity entity, ItemStack item) {
            this.entity = entity;
            this.item = item;

            // Building a key with a task registers it. The two-argument form serves only as a
            // lookup key.
            enabledEnchants.put(this, task);
        }
        
        public EnabledEnchant(LivingEntity entity, ItemStack item) {
            this.entity = entity;
            this.item = item;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            SwitchableUpdatingEnchantType<?>.EnabledEnchant that = (SwitchableUpdatingEnchantType<?>.EnabledEnchant) o;
            // Two keys are equal when both the entity and the item are equal. hashCode below
            // leaves the item out, since its durability, amount or meta may change while the task
            // runs.
            return Objects.equals(entity, that.entity) && Objects.equals(item, that.item);
        }

        @Override
        public int hashCode() {
            return Objects.hash(entity);
        }
    }
}
