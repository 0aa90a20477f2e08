/*
 * Keeps a shared static record of which ambient armor enchants each living entity has active and
 * at what level, and applies or removes their effects as armor changes. The nested listener drives
 * it: joins add effects, quits remove them, and armor-equip events schedule a full recompute one
 * tick later. Each recompute undoes every recorded effect before rebuilding from the armor
 * currently worn, so `onAmbientEffectRemove` runs before `onAmbientEffectAdd` for the same entity.
 */
package calberex.minecraft.cenchants.base;

import java.util.HashMap;
import java.util.Map;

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
 * An enchantment that is always present when the user wears "some number of" armor
 * parts with the corresponding enchant (optionally scaled by level).
 */
public abstract class AmbientArmorEnchant extends EnchantType<ItemStack> {
    /**
     * Shared by every subclass and keyed by entity. An entity's entry is dropped only by
     * `removeAllAmbientEffects`, for example on quit.
     */
    private static Map<LivingEntity, Map<AmbientArmorEnchant, Integer>> activeAmbientEnchants = new HashMap<>();
    
    private boolean stackable = true;
    
    public AmbientArmorEnchant(String name, int maxLevel, String... vars) {
        super(name, maxLevel, vars);
        
        // `loadConfigurationValues` looks fields up by this exact name through reflection, so the
        // field name and this string must match.
        getConfigVariables().add("stackable");
    }
    
    /**
     * This method is not implemented, as ambient effects are always triggered and never scheduled.
     * 
     * <p>{@inheritDoc}</p>
     */
    @Override
    protected void onEnchantTrigger(LivingEntity enchantHolder, ItemStack data, int level, ItemStack enchantedItem) {
        // Any `triggerEnchantment` call on an ambient enchant that is enabled and not cancelled
        // ends here and throws.
        throw new RuntimeException("Error: cannot trigger ambient enchantment.");
    }
    
    public boolean hasEnchant(LivingEntity entity) {
        Map<AmbientArmorEnchant, Integer> enchants = activeAmbientEnchants.get(entity);
        // True only if this enchant was found on worn armor during the entity's last
        // `addAllAmbientEffects`.
        return enchants != null && enchants.containsKey(this);
    }
    
    public static void updateAmbientEffects(LivingEntity entity) {
        // Removing first undoes effects from armor that is no longer worn; adding then rebuilds
        // from what is worn now.
        removeAllAmbientEffects(entity);
        addAllAmbientEffects(entity);
    }
    
    public static void addAllAmbientEffects(LivingEntity entity) {
        //Collect effects
        Map<AmbientArmorEnchant, Integer> enchants = new HashMap<>();
        // Replaces any existing entry without calling remove hooks, so callers use
        // `updateAmbientEffects` when effects may already be active.
        activeAmbientEnchants.put(entity, enchants);
        
        for (ItemStack armor : entity.getEquipment().getArmorContents()) {
            for (Map.Entry<EnchantType<?>, Integer> entry : EnchantHandler.getEnchantMapping(armor).entrySet()) {
                if (entry.getKey() instanceof AmbientArmorEnchant) {
                    AmbientArmorEnchant enchantment = (AmbientArmorEnchant) entry.getKey();
                    
                    // Example: a helmet at level 2 and boots at level 1 give 3 if stackable, or 2
                    // if not, since only the highest level is kept.
                    if (enchantment.stackable) {
                        enchants.put(enchantment,
                                enchants.getOrDefault(entry.getKey(), 0) + entry.getValue());
                    } else if (entry.getValue() > enchants.getOrDefault(enchantment, 0)) {
                        //Ensure non-stackable values do not stack
                        enchants.put(enchantment, entry.getValue());
                    }
                }
            }
        }
        
        //Apply effects
        for (Map.Entry<AmbientArmorEnchant, Integer> entry : enchants.entrySet()) {
            // Each enchant gets one add call with its combined level, which is not capped by
            // maxLevel here.
            entry.getKey().onAmbientEffectAdd(entity, entry.getValue());
        }
    }
    
    public static void removeAllAmbientEffects(LivingEntity entity) {
        Map<AmbientArmorEnchant, Integer> enchants = activeAmbientEnchants.remove(entity);
        
        if (enchants != null) {
            for (AmbientArmorEnchant enchant : enchants.keySet()) {
                // Only the keys are used; the remove hook receives no level.
                enchant.onAmbientEffectRemove(entity);
            }
        }
    }

    public boolean isStackable() {
        return stackable;
    }

    public void setStackable(boolean stackable) {
        this.stackable = stackable;
    }
    
    protected abstract void onAmbientEffectAdd(LivingEntity entity, int level);
    
    protected abstract void onAmbientEffectRemove(LivingEntity entity);
    
    public static final class AmbientArmorEnchantListener implements Listener {
        
        @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
        public void onArmor(ArmorEquipEvent event) {
            // At MONITOR priority with ignoreCancelled, this runs only for equips that survived
            // all other handlers.
            new BukkitRunnable() {
                @Override
                public void run() {
                    //Add next tick to ensure that the new item is equipped properly, unless the
                    //entity has left the world by then.
                    if (event.getEntity().isValid()) {
                        updateAmbientEffects(event.getEntity());
                    }
                }
            }.runTask(JavaPlugin.getPlugin(CustomEnchantsMain.class));
        }
        
        @EventHandler
        public void onJoin(PlayerJoinEvent event) {
            addAllAmbientEffects(event.getPlayer());
        }
        
        @EventHandler
        public void onQuit(PlayerQuitEvent event) {
            // Dropping the entry keeps the static map from holding players who have left.
            removeAllAmbientEffects(event.getPlayer());
        }
    }
}
