/*
 * Defines the built-in enchant triggers and the Bukkit listener that fires them. Each trigger is a
 * static EnchantTrigger or EnchantTriggerToggle, and EnchantTriggerListener calls callTrigger on
 * the matching one with the living entity involved. Some triggers carry state between events.
 * Projectiles are mapped to the weapon that launched them until they hit. A stack thrown from the
 * inventory cursor is remembered so the drop event that follows is skipped. Block drops are
 * wrapped in ItemDropAfterBlockBreakEvent, so enchants and listeners can change them before they
 * are spawned.
 */
package calberex.minecraft.cenchants.handler;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.scheduler.BukkitRunnable;

import calberex.minecraft.cenchants.CustomEnchantsMain;
import calberex.minecraft.cenchants.event.ItemDropAfterBlockBreakEvent;
import calberex.minecraft.cenchants.types.EnchantType;

public class DefaultTriggers {

    public static final EnchantTrigger<EntityDamageByEntityEvent> ATTACK_TRIGGER = new EnchantTrigger<>();
    public static final EnchantTrigger<EntityDamageByEntityEvent> DEFEND_TRIGGER = new EnchantTrigger<>();

    public static final EnchantTrigger<ProjectileLaunchEvent> PROJECTILE_LAUNCH_TRIGGER = new EnchantTrigger<>();
    /**
     * Every enchant registered here is forced onto one fixed binding that yields the launching
     * weapon instead of the shooter's current equipment.
     */
    public static final EnchantTrigger<ProjectileHitEvent> PROJECTILE_HIT_TRIGGER = new EnchantTrigger<ProjectileHitEvent>() {

        // Ignores the equipment and returns hitLaunchItem, so it only gives the right item while
        // onHit is running callTrigger.
        private final EnchantBinding binding = new EnchantBinding(equipment -> new ItemStack[]{EnchantTriggerListener.hitLaunchItem});

        // Registrations must pass a null binding; any non-null binding throws
        // IllegalArgumentException, and null is replaced by the fixed binding.
        private EnchantBinding getBinding(EnchantBinding prev) {
            if (prev != null) {
                throw new IllegalArgumentException("Cannot give EnchantBinding to PROJECTILE_HIT_TRIGGER");
            }
            return binding;
        }

        @Override
        public <E> void registerNoDataEnchant(EnchantType<E> enchantType, EnchantBinding binding) {
            super.registerNoDataEnchant(enchantType, getBinding(binding));
        }

        @Override
        public <E> void registerEnchant(EnchantType<E> enchantType, Function<ProjectileHitEvent, E> fetchData, EnchantBinding binding) {
            super.registerEnchant(enchantType, fetchData, getBinding(binding));
        }
    };

    public static final EnchantTrigger<PlayerInteractEvent> RIGHT_CLICK_TRIGGER = new EnchantTrigger<>();
    public static final EnchantTrigger<PlayerDropItemEvent> Q_DROP_ITEM_TRIGGER = new EnchantTrigger<>();

    /**
     * Each toggle gets a function that reports the player's current sneaking or sprinting state.
     * The casts assume the entity passed in is a Player, which onSneak and onSprint supply through
     * event.getPlayer().
     */
    public static final EnchantTriggerToggle<PlayerToggleSneakEvent> SNEAK_TOGGLE_TRIGGER = new EnchantTriggerToggle<>((entity, item) -> ((Player) entity).isSneaking());
    public static final EnchantTriggerToggle<PlayerToggleSprintEvent> SPRINT_TOGGLE_TRIGGER = new EnchantTriggerToggle<>((entity, item) -> ((Player) entity).isSprinting());

    /**
     * BlockBreakEvent has two listeners: one calls the block break trigger, and another moves the drops
     * to :ItemDropAfterBlockBreakEvent: and applies its EXP amount and drops.
     *
     * Both are called during HIGH priority EventHandlers.
     */
    public static final EnchantTrigger<BlockBreakEvent> BLOCK_BREAK_TRIGGER = new EnchantTrigger<>();
    /**
     * Fired only from onBreakMonitor, with the wrapper event, before that event goes to other
     * plugin listeners.
     */
    public static final EnchantTrigger<ItemDropAfterBlockBreakEvent> BLOCK_BREAK_ITEM_DROP_TRIGGER = new EnchantTrigger<>();

    /**
     * projectileMap and droppedItems belong to each instance, while hitLaunchItem is static and
     * shared by every instance.
     */
    public static final class EnchantTriggerListener implements Listener {

        /**
         * Assigned only in onHit, just before the hit trigger runs. The hit binding reads it, so
         * its value matches the current projectile only during that call.
         */
        private static ItemStack hitLaunchItem;

        @SuppressWarnings("unused")
        @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
        public void entityDamageByEntity(EntityDamageByEntityEvent event) {
            // Melting damage fires neither the attack trigger nor the defend trigger.
            if (event.getCause() == EntityDamageEvent.DamageCause.MELTING) {
                return;
            }
            // getAttacker can return null. In that case only the victim's DEFEND_TRIGGER fires.
            LivingEntity attacker = EnchantUtil.getAttacker(event.getDamager());
            // A victim that is not a LivingEntity fires neither trigger, even when the attacker is
            // living.
            if (event.getEntity() instanceof LivingEntity) {
                if (attacker != null) {
                    ATTACK_TRIGGER.callTrigger(attacker, event);
                }
                DEFEND_TRIGGER.callTrigger((LivingEntity) event.getEntity(), event);
            }
        }

        @SuppressWarnings("unused")
        @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
        public void onSneak(PlayerToggleSneakEvent event) {
            SNEAK_TOGGLE_TRIGGER.callTrigger(event.getPlayer(), event, event.isSneaking());
        }

        @SuppressWarnings("unused")
        @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
        public void onSprint(PlayerToggleSprintEvent event) {
            SPRINT_TOGGLE_TRIGGER.callTrigger(event.getPlayer(), event, event.isSprinting());
        }

        /**
         * Maps each launched projectile to the weapon its shooter held at launch. Entries are
         * taken out only in onHit.
         */
        private Map<Projectile, ItemStack> projectileMap = new HashMap<>();

        @SuppressWarnings("unused")
        @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
        public void onLaunch(ProjectileLaunchEvent event) {
            ProjectileSource src = event.getEntity().getShooter();
            if (src instanceof LivingEntity) {
                // The weapon is recorded before the launch trigger runs. Projectiles from
                // non-living sources, such as dispensers, get no entry and later fire no hit
                // trigger.
                projectileMap.put(event.getEntity(), EnchantUtil.getProjectileWeapon(((LivingEntity) src).getEquipment()));
                PROJECTILE_LAUNCH_TRIGGER.callTrigger((LivingEntity) src, event);
            }
        }

        @SuppressWarnings("unused")
        @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
        public void onHit(ProjectileHitEvent event) {
            if (event.getEntity().getShooter() instanceof LivingEntity) {
                // remove both fetches and forgets the entry, so a projectile fires the hit trigger
                // at most once. A projectile without an entry fires nothing.
                ItemStack launchItem = projectileMap.remove(event.getEntity());
                if (launchItem != null) {
                    // Set just before callTrigger so that PROJECTILE_HIT_TRIGGER's fixed binding
                    // returns this weapon while the trigger evaluates enchants.
                    hitLaunchItem = launchItem;
                    PROJECTILE_HIT_TRIGGER.callTrigger((LivingEntity) event.getEntity().getShooter(), event);
                }
            }
        }

        private Map<HumanEntity, ItemStack> droppedItems = new HashMap<>();

        @SuppressWarnings("unused")
        @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
        public void onInventoryClick(InventoryClickEvent event) {
            // A click outside the inventory window with a stack on the cursor throws that stack.
            // It is recorded at MONITOR priority, after other listeners have had their say, so
            // onDrop can tell this throw apart from a drop key press.
            if (event.getSlotType() == InventoryType.SlotType.OUTSIDE && event.getCursor() != null) {
                droppedItems.put(event.getWhoClicked(), event.getCursor());
            }
        }

        @SuppressWarnings("unused")
        @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
        public void onDrop(PlayerDropItemEvent event) {
            // The recorded cursor is consumed by the next drop. A drop of a like stack, whatever
            // its amount, came from the click and does not fire the trigger.
            ItemStack cursor = droppedItems.remove(event.getPlayer());
            // With no recorded cursor, the drop counts as a key press and fires the trigger. For
            // example, a recorded stone cursor followed by a dirt drop still fires, because the
            // stacks are not similar.
            if (cursor == null || !cursor.isSimilar(event.getItemDrop().getItemStack())) {
                Q_DROP_ITEM_TRIGGER.callTrigger(event.getPlayer(), event);
            }
        }

        @SuppressWarnings("unused")
        @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
        public void onInteract(PlayerInteractEvent event) {
            // Left clicks and physical interactions never fire the right-click trigger.
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK || event.getAction() == Action.RIGHT_CLICK_AIR) {
                RIGHT_CLICK_TRIGGER.callTrigger(event.getPlayer(), event);
            }
        }
        
        @SuppressWarnings("unused")
        @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
        public void onBreak(BlockBreakEvent event) {
        	BLOCK_BREAK_TRIGGER.callTrigger(event.getPlayer(), event);
        }
        
        @SuppressWarnings("unused")
        @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
        public void onBreakMonitor(BlockBreakEvent event) {
        	// Only breaks that would drop items, by players not in creative mode, reach the drop
        	// trigger and the wrapper event.
        	if (event.isDropItems() && event.getPlayer().getGameMode() != GameMode.CREATIVE) {
	        	// Drops are computed for the main-hand item only, so a tool held in the off hand
	        	// has no effect on them.
	        	ItemDropAfterBlockBreakEvent itemDropEvent = new ItemDropAfterBlockBreakEvent(event.getPlayer(), event.getBlock(), 
	        			event.getBlock().getDrops(event.getPlayer().getInventory().getItemInMainHand()), event.getExpToDrop());
	        	// Enchant handlers see and edit the wrapper first, then plugin listeners through
	        	// callEvent, each seeing the earlier edits.
	        	BLOCK_BREAK_ITEM_DROP_TRIGGER.callTrigger(event.getPlayer(), itemDropEvent);
	        	Bukkit.getPluginManager().callEvent(itemDropEvent);
	        	// Experience is copied back even when nothing changed it.
	        	event.setExpToDrop(itemDropEvent.getXpToDrop());
	        	// When the edited drops differ from the block's drops for the held tool, normal
	        	// dropping is turned off and the edited list is spawned instead.
	        	if (!itemDropEvent.getDrops().equals(event.getBlock().getDrops(event.getPlayer().getInventory().getItemInMainHand()))) {
	        		event.setDropItems(false);
	        		
	        		// The edited drops are spawned one tick later through the scheduler of the
	        		// CustomEnchantsMain plugin instance, reading the list as it stands then.
	        		new BukkitRunnable() {

	                    @Override
	                    public void run() {
	                        for (ItemStack itemDrop : itemDropEvent.getDrops()) {
		            			// Adding 0.5 on each axis centres the spawn point in the broken
		            			// block. Each stack is copied before spawning, so the spawned item
		            			// does not share the list's stack object.
		            			event.getBlock().getLocation().getWorld().dropItemNaturally(event.getBlock().getLocation().add(0.5, 0.5, 0.5), new ItemStack(itemDrop));
		            		}
	                    }
	                    
	                }.runTaskLater(JavaPlugin.getPlugin(CustomEnchantsMain.class), 1L);
	        	}
        	}
        }
    }
}
