/*
 * Runs a switchable enchant as one repeating scheduler task per holder and item. toggleOn cancels
 * any task for the same pair, then starts a timer that checks the trigger predicate and calls
 * onEnchantExecuteCycle each period. toggleOff removes the pair from enabledEnchants and cancels
 * its task. EnabledEnchant serves as the map key, and its three-argument constructor is where a
 * new task gets registered. createPersistentData supplies one state object per activation, and
 * every cycle of that task receives it.
 */
package calberex.minecraft.cenchants.types;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.logging.Level;

import javafx.util.Pair;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

import calberex.minecraft.cenchants.CustomEnchantsMain;

public abstract class SwitchableUpdatingEnchantType<DataType> extends SwitchableEnchantType<DataType> {

    /**
     * Each enchant instance has its own map, keyed by holder and item, holding at most one task
     * per equal pair.
     */
    private Map<EnabledEnchant, BukkitTask> enabledEnchants = new HashMap<>();
    /**
     * Both values are in server ticks, as runTaskTimer takes them.
     */
    private final long updateRate, initialDelay;

    public SwitchableUpdatingEnchantType(String name, int maxLevel, long updateRate, long initialDelay, String... vars) {
        super(name, maxLevel, vars);
        this.updateRate = updateRate;
        this.initialDelay = initialDelay;
    }

    public SwitchableUpdatingEnchantType(String name, int maxLevel, long updateRate,  String... vars) {
        // The initial delay equals the rate: with a rate of 20 the first cycle runs after 20 ticks
        // and then every 20 ticks.
        this(name, maxLevel, updateRate, updateRate, vars);
    }

    public long getUpdateRate() {
        return updateRate;
    }

    public long getInitialDelay() {
        return initialDelay;
    }

    public boolean isActive(LivingEntity entity, ItemStack item) {
        return enabledEnchants.containsKey(new EnabledEnchant(entity, item));
    }

    @Override
    protected void toggleOn(LivingEntity enchantHolder, Pair<BiFunction<LivingEntity, ItemStack, Boolean>, DataType> data, int level, ItemStack enchantedItem) {
        // Cancelling first keeps a repeated trigger for the same holder and item from leaving an
        // older task running next to the new one.
        toggleOff(enchantHolder, enchantedItem);
        // The three-argument EnabledEnchant constructor stores the returned task in
        // enabledEnchants; the EnabledEnchant object itself is not kept anywhere else.
        new EnabledEnchant(new BukkitRunnable() {
            // Built once when the task is created, so state kept in it survives from cycle to
            // cycle but starts fresh on each toggleOn.
            PersistentData persistentData = createPersistentData();

            @Override
            public void run() {

                try {
                    // The predicate is checked on every cycle; false cancels the task and removes
                    // its entry. A task of an instance that a reload has replaced also stops.
                    if (CustomEnchantsMain.enchantMap.get(getName()) == SwitchableUpdatingEnchantType.this && data.getKey().apply(enchantHolder, enchantedItem)) {
                        onEnchantExecuteCycle(enchantHolder, data.getValue(), level, enchantedItem, persistentData);
                    } else {

                        toggleOff(enchantHolder, enchantedItem);
                    }
                } catch (Exception ex) {
                    Bukkit.getLogger().log(Level.WARNING, "An unexpected exception occurred during an enchant update cycle. Stacktrace below:");
                    ex.printStackTrace();
                    // An exception switches the enchant off: its entry goes and the task stops.
                    toggleOff(enchantHolder, enchantedItem);
                    // toggleOff cancels a task only when it finds one under an equal key, so this
                    // call stops the task even when that lookup misses.
                    cancel();
                }

            }

        }.runTaskTimer(JavaPlugin.getPlugin(CustomEnchantsMain.class), initialDelay, updateRate), enchantHolder, enchantedItem);
    }

    @Override
    protected void toggleOff(LivingEntity entity, ItemStack enchantItem) {
        // The lookup key is rebuilt from the arguments, so both entity and item must match as
        // equals requires.
        BukkitTask task = enabledEnchants.remove(new EnabledEnchant(entity, enchantItem));
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * Override to seed per-activation state, for example new PersistentData(0) for a counter.
     */
    protected PersistentData createPersistentData() {
        return new PersistentData();
    }

    protected abstract void onEnchantExecuteCycle(LivingEntity enchantHolder, DataType data, int level, ItemStack enchantedItem, PersistentData persistentData);

    public static class PersistentData {
        public Object data;

        public PersistentData(Object data) {
            this.data = data;
        }

        public PersistentData() {

        }
    }


    /**
     * It is an inner class so that its registering constructor can reach enabledEnchants of the
     * enclosing enchant.
     */
    private class EnabledEnchant {
        LivingEntity entity;
        ItemStack item;

        public EnabledEnchant(BukkitTask task, LivingEntity entity, ItemStack item) {
            this.entity = entity;
            this.item = item;
            // put replaces the task of an equal key without cancelling it; toggleOn relies on the
            // toggleOff call it makes first.
            enabledEnchants.put(this, task);
        }

        public EnabledEnchant(LivingEntity entity, ItemStack item) {
            this.entity = entity;
            this.item = item;
        }

        /**
         * Lookups depend on ItemStack equality, so toggleOff must receive an item equal to the one
         * passed when the enchant was turned on. The hash leaves the item out, since its
         * durability or amount may change while the task runs.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            EnabledEnchant that = (EnabledEnchant) o;
            return Objects.equals(entity, that.entity) &&
                    Objects.equals(item, that.item);
        }

        @Override
        public int hashCode() {
            return Objects.hash(entity);
        }
    }

}
