package calberex.minecraft.cenchants.types;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

import calberex.minecraft.cenchants.CustomEnchantsMain;
import calberex.minecraft.cenchants.deps.com.codingforcookies.armorequip.ArmorEquipEvent;
import calberex.minecraft.cenchants.handler.EnchantHandler;

/**
 * Represents an `ambient` enchantment on armor pieces that only has an
 * effect while it is worn.
 */
public abstract class AmbientArmorEnchant extends EnchantType<ItemStack>
{
    /**
     * One map per entity, from each active ambient enchant to its combined level. An entry exists
     * only between addAllAmbientEffects and removeAllAmbientEffects.
     */
    private static Map<LivingEntity, Map<AmbientArmorEnchant, Integer>> activeAmbientEnchants;
    
    static
    {
        activeAmbientEnchants = new HashMap<>();
    }
    
    private boolean stackable = true;
    
    /**
     * Initializes a new {@link EnchantType} instance with the given name, maximum level, and configuration variables.
     * The "stackable" configuration variable is added as well.
     * 
     * @param name
     *            the name of this enchantment type
     * @param maxLevel
     *            the maximum level of this enchantment type
     * @param vars
     *            valid configuration variables for this enchantment type
     */
    public AmbientArmorEnchant(String name, int maxLevel, String... vars)
    {
        super(name, maxLevel, vars);
        
        // Exposes the stackable flag as a configuration variable. The flag defaults to true.
        getConfigVariables().add("stackable");
    }
    
    @Override
    protected void onEnchantTrigger(LivingEntity enchantHolder, ItemStack data, int level, ItemStack enchantedItem)
    {
        // Ambient enchants act only through the add and remove callbacks, so a direct trigger is
        // rejected.
        throw new RuntimeException("Error: cannot trigger ambient enchantment.");
    }
    
    /**
     * Determines if the given {@link LivingEntity} has this {@link AmbientArmorEnchant} active.
     * 
     * @param entity
     *            the {@link LivingEntity} to check
     * @return if the {@link LivingEntity} has this {@link AmbientArmorEnchant} active
     */
    public boolean hasEnchant(LivingEntity entity)
    {
        Map<AmbientArmorEnchant, Integer> enchants = activeAmbientEnchants.get(entity);
        return enchants != null && enchants.containsKey(this);
    }
    
    /**
     * Removes and re-adds all ambient enchants for the given {@link LivingEntity}.
     * 
     * @param entity
     *            the {@link LivingEntity} to update the ambient effects of
     */
    public static void updateAmbientEffects(LivingEntity entity)
    {
        // Removal runs first, so every onAmbientEffectRemove comes before the fresh
        // onAmbientEffectAdd. This is a full recompute, not a diff.
        removeAllAmbientEffects(entity);
        addAllAmbientEffects(entity);
    }
    
    /**
     * Adds all ambient effects for the given {@link LivingEntity} based on the enchants on their armor.
     * 
     * @param entity
     *            the {@link LivingEntity} to add ambient effects for
     */
    public static void addAllAmbientEffects(LivingEntity entity)
    {
        Map<AmbientArmorEnchant, Integer> enchants = new HashMap<AmbientArmorEnchant, Integer>();
        // The map is registered before it is filled, and the callbacks run only after filling, so
        // hasEnchant sees every entry during onAmbientEffectAdd. An existing entry is replaced
        // without removal callbacks.
        activeAmbientEnchants.put(entity, enchants);
        
        for(ItemStack armor : entity.getEquipment().getArmorContents())
        {
            for(Entry<EnchantType<?>, Integer> entry : EnchantHandler.getEnchantMapping(armor).entrySet())
            {
                if(entry.getKey() instanceof AmbientArmorEnchant)
                {
                    AmbientArmorEnchant enchantment = (AmbientArmorEnchant)entry.getKey();
                    if(enchantment.stackable)
                    {
                        // Stackable levels add up across armor pieces. Level 2 on the helmet and
                        // level 3 on the boots give 5.
                        enchants.put(
                                enchantment,
                                enchants.getOrDefault(entry.getKey(), 0)
                                        + entry.getValue());
                    }
                    else
                    {
                        // A non-stackable enchant keeps only its highest level, so 2 and 3 give 3.
                        if(entry.getValue() > enchants.getOrDefault(enchantment, 0))
                        {
                            enchants.put(enchantment, entry.getValue());
                        }
                    }
                }
            }
        }
        
        for(Entry<AmbientArmorEnchant, Integer> entry : enchants.entrySet())
        {
            entry.getKey().onAmbientEffectAdd(entity, entry.getValue());
        }
    }
    
    /**
     * Removes all of the ambient effects for the given {@link LivingEntity}.
     * 
     * @param entity
     *            the {@link LivingEntity} to remove ambient effects for
     */
    public static void removeAllAmbientEffects(LivingEntity entity)
    {
        // The entry is removed before the callbacks, so hasEnchant is already false inside
        // onAmbientEffectRemove. An entity without an entry is a no-op.
        Map<AmbientArmorEnchant, Integer> enchants = activeAmbientEnchants.remove(entity);
        if(enchants != null)
        {
            for(AmbientArmorEnchant enchant : enchants.keySet())
            {
                enchant.onAmbientEffectRemove(entity);
            }
        }
    }
    
    /**
     * Gets if this {@link AmbientArmorEnchant} can stack with itself.
     * 
     * @return if this {@link AmbientArmorEnchant} can stack with itself
     */
    public boolean isStackable()
    {
        return stackable;
    }
    
    /**
     * Sets if this {@link AmbientArmorEnchant} can stack with itself.
     * 
     * @param stackable
     *            new state of self-stacking
     */
    public void setStackable(boolean stackable)
    {
        this.stackable = stackable;
    }
    
    /**
     * Called when this {@link AmbientArmorEnchant}'s effects are added.
     * 
     * @param level
     *            the total level of this {@link AmbientArmorEnchant} on a single {@link LivingEntity}
     **/
    protected abstract void onAmbientEffectAdd(LivingEntity entity, int level);
    
    /**
     * Called when this {@link AmbientArmorEnchant}'s effects are removed.
     **/
    protected abstract void onAmbientEffectRemove(LivingEntity entity);
    
    /**
     * Handles the removal and application of won and lost ambient effects.
     */
    public static final class AmbientArmorEnchantListener implements Listener
    {
        /**
         * With MONITOR and ignoreCancelled, an equip that another listener cancelled causes no
         * update.
         */
        @EventHandler(
                priority = EventPriority.MONITOR,
                ignoreCancelled = true)
        public void onArmor(final ArmorEquipEvent event)
        {
            // The recompute runs on the next tick, after this event finishes, so it reads the
            // equipment as it stands then, unless the entity has left the world by that time.
            new BukkitRunnable()
            {
                @Override
                public void run()
                {
                    if(event.getEntity().isValid())
                        updateAmbientEffects(event.getEntity());
                }
            }.runTask(JavaPlugin.getPlugin(CustomEnchantsMain.class));
        }
        
        @EventHandler
        public void onJoin(PlayerJoinEvent event)
        {
            // This is called directly rather than through updateAmbientEffects. Any leftover entry
            // is overwritten.
            addAllAmbientEffects(event.getPlayer());
        }
        
        @EventHandler
        public void onQuit(PlayerQuitEvent event)
        {
            removeAllAmbientEffects(event.getPlayer());
        }
    }
}
