/*
 * Builds the catalogue of standard enchant types. init clears metricEnchantList and fills it with
 * instances, mostly anonymous subclasses whose initializer blocks register with a DefaultTriggers
 * trigger, name the item kinds they apply to and set tuning fields. The strings given to each
 * constructor name those fields, which Auto-Smelt's loadValue and saveValue overrides show being
 * used as configuration paths. Trigger types act in onEnchantTrigger; switchable updating types
 * run onEnchantExecuteCycle repeatedly between toggleOn and toggleOff and may keep per-holder
 * PersistentData.
 */
package calberex.minecraft.cenchants.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

import calberex.minecraft.Pair;
import calberex.minecraft.Wrapper;
import calberex.minecraft.cenchants.CustomEnchantsMain;
import calberex.minecraft.cenchants.base.ChargedSwitchableEnchantType;
import calberex.minecraft.cenchants.base.EnchantType;
import calberex.minecraft.cenchants.base.SwitchableEnchantType;
import calberex.minecraft.cenchants.base.SwitchableUpdatingEnchantType;
import calberex.minecraft.cenchants.event.ItemDropAfterBlockBreakEvent;
import calberex.minecraft.cenchants.handler.DefaultTriggers;
import calberex.minecraft.cenchants.handler.EnchantBinding;
import calberex.minecraft.cenchants.handler.EnchantHandler;
import calberex.minecraft.cenchants.handler.EnchantUtil;

public final class StandardEnchantTypes {

    /**
     * Filled only by init. Callers get copies from getMetricEnchantTypes, so they cannot change
     * this list.
     */
    private static final List<EnchantType<?>> metricEnchantList = new ArrayList<>();

    /**
     * Returns a new ArrayList on each call. Changing the copy leaves the catalogue intact, but the
     * enchant instances in it are shared.
     */
    public static List<EnchantType<?>> getMetricEnchantTypes() {
        return new ArrayList<>(metricEnchantList);
    }

    public static void init() {
        // Clearing first keeps repeated calls from leaving duplicate entries in the list.
        metricEnchantList.clear();
        metricEnchantList.add(new EnchantType<LivingEntity>("Life-Steal", 3, "stealMultiplier", "stealBase") {
            {
                // Runs on the holder's attacks with the main-hand item, and the mapper passes the
                // attacked entity as data.
                DefaultTriggers.ATTACK_TRIGGER.registerEnchant(this, event -> (LivingEntity) event.getEntity(), EnchantBinding.MAIN_HAND);
                enchantmentChance = 10;
                description = "Removes health from attacked entity and gives it to the attacker.";
                usage = "(Ambient)";

                // The fields are declared below without initializers. Java runs field initializers
                // and initializer blocks in textual order, so an initializer there would replace
                // the values set here.
                stealMultiplier = 0.5f;
                stealBase = 0.0f;
            }
            float stealMultiplier;
            float stealBase;

            @Override
            protected void onEnchantTrigger(LivingEntity enchantHolder, LivingEntity data, int level, ItemStack enchantedItem) {
                setEnabled(false);
                // Level 3 steals 0 + 3 * 0.5 = 1.5 health, capped at the victim's current health
                // so no more is taken than it has.
                double stealAmount = stealBase + (level * stealMultiplier);
                if (stealAmount > data.getHealth()) {
                    stealAmount = data.getHealth();
                }
                // Heal and damage happen only when canAttack allows MAGIC damage of that amount.
                // The holder's new health is capped at its max-health attribute, while the victim
                // always loses the full amount.
                if (EnchantUtil.canAttack(enchantHolder, data, EntityDamageEvent.DamageCause.MAGIC, stealAmount)) {
                    double healAmount = enchantHolder.getHealth() + stealAmount;
                    enchantHolder.setHealth(Math.min(healAmount, enchantHolder.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()));
                    data.damage(stealAmount);
                }
                setEnabled(true);
            }
        });
        // Maximum level 3, update rate 1, no initial delay. It is bound to worn armor and switched
        // by sneak toggling.
        metricEnchantList.add(new SwitchableUpdatingEnchantType<Object>("Wall-Climb", 3, 1, 0, "climbVelocityMultiplier", "climbVelocityBase", "blockDistance") {
            {
                DefaultTriggers.SNEAK_TOGGLE_TRIGGER.registerNoDataEnchant(this, EnchantBinding.ARMOR);
                applicableTypes.add("BOOTS");
                classification = "Velocity";
                description = "Climb vertical walls.";
                usage = "Hold SHIFT while next to wall.";

                climbVelocityMultiplier = 0.1f;
                climbVelocityBase = 0.15f;
                blockDistance = 0.6f;
            }

            float climbVelocityMultiplier;
            float climbVelocityBase;
            float blockDistance;

            private boolean isSolid(Location location) {
                return location.getBlock().getType().isSolid();
            }

            // Probes four points blockDistance (0.6) away along +X, -X, +Z and -Z at foot height.
            // A solid block at any of them counts as a wall, so only blocks right beside the
            // holder qualify.
            private boolean canClimb(LivingEntity entity) {
                return isSolid(entity.getLocation().add(blockDistance, 0, 0))
                        || isSolid(entity.getLocation().add(-blockDistance, 0, 0))
                        || isSolid(entity.getLocation().add(0, 0, blockDistance))
                        || isSolid(entity.getLocation().add(0, 0, -blockDistance));
            }

            @Override
            protected void onEnchantExecuteCycle(LivingEntity enchantHolder, Object data, int level, ItemStack enchantedItem, PersistentData persistentData) {
                if (canClimb(enchantHolder)) {
                    // The cast assumes the holder is a Player. Sneaking is checked on every cycle,
                    // so the lift applies only on cycles where the holder is sneaking.
                    if (((Player) enchantHolder).isSneaking()) {
                        // Only the Y velocity is replaced, with 0.15 + level * 0.1 (0.45 at level
                        // 3), so horizontal motion is kept. Fall distance is reset so climbing
                        // builds up no fall damage.
                        enchantHolder.setVelocity(enchantHolder.getVelocity().setY(climbVelocityBase + (level * climbVelocityMultiplier)));
                        enchantHolder.setFallDistance(0.0f);
                    }
                }
            }
        });

        metricEnchantList.add(new EnchantType<ProjectileHitEvent>("Grappling-Hook", 3, "velocityMultiplier", "velocityBase", "pullEntities", "upwardsPullBase", "upwardsPullMultiplier") {
            {
                // Registered with a null binding, and the hit event itself is the data.
                DefaultTriggers.PROJECTILE_HIT_TRIGGER.registerEnchant(this, projectileHitEvent -> projectileHitEvent, null);
                applicableTypes.add("BOW");
                classification = "Velocity";
                enchantmentChance = 10;
                description = "Launches player towards hit block/entity.";
                usage = "Shoot a projectile.";

                velocityMultiplier = 0.8f;
                velocityBase = 1f;
                upwardsPullBase = 0.3f;
                upwardsPullMultiplier = 0f;
                pullEntities = true;
            }

            float velocityMultiplier;
            float velocityBase;
            float upwardsPullBase;
            float upwardsPullMultiplier;
            boolean pullEntities;

            @Override
            protected void onEnchantTrigger(LivingEntity enchantHolder, ProjectileHitEvent data, int level, ItemStack enchantedItem) {
                // Aims at the hit entity when there is one, otherwise at the hit block.
                Location srcLoc;
                if (data.getHitEntity() != null) {
                    srcLoc = data.getHitEntity().getLocation();
                } else {
                    srcLoc = data.getHitBlock().getLocation();
                }
                // Launch speed is the unit vector from subtractAndNormalize scaled by 1 + 0.8 *
                // level, plus a fixed upward 0.3. Level 3 gives 3.4 along the line before the
                // lift. Clearing fall distance keeps the launch from adding to fall damage.
                enchantHolder.setVelocity(EnchantUtil.subtractAndNormalize(srcLoc, enchantHolder.getLocation()).multiply(velocityBase + (velocityMultiplier * level))
                        .add(new Vector(0.0f, upwardsPullBase + (upwardsPullMultiplier * level), 0.0f)));
                enchantHolder.setFallDistance(0.0f);

                // A hit entity is pulled toward the holder only when pullEntities is on and
                // canAttack allows MAGIC damage. The pull runs one tick later, aims from the
                // recorded hit position to the holder's location at that time, and uses the launch
                // speed.
                if (data.getHitEntity() != null && pullEntities && EnchantUtil.canAttack(enchantHolder, data.getHitEntity(), EntityDamageEvent.DamageCause.MAGIC)) {
                    new BukkitRunnable() {
                        public void run() {
                            data.getHitEntity().setVelocity(enchantHolder.getLocation().toVector().subtract(srcLoc.toVector())
                                    .normalize().multiply(velocityBase + (velocityMultiplier * level)));
                            data.getHitEntity().setFallDistance(0.0f);
                        }
                    }.runTaskLater(CustomEnchantsMain.get(), 1L);
                }
            }
        });

        // Ambient potion enchants come from PotionEnchantType's factory, one type per effect.
        metricEnchantList.add(PotionEnchantType.createAmbientPotionEnch(PotionEffectType.SPEED));
        metricEnchantList.add(PotionEnchantType.createAmbientPotionEnch(PotionEffectType.FAST_DIGGING));
        metricEnchantList.add(PotionEnchantType.createAmbientPotionEnch(PotionEffectType.JUMP));
        metricEnchantList.add(PotionEnchantType.createAmbientPotionEnch(PotionEffectType.REGENERATION));
        metricEnchantList.add(PotionEnchantType.createAmbientPotionEnch(PotionEffectType.NIGHT_VISION));
        metricEnchantList.add(PotionEnchantType.createAmbientPotionEnch(PotionEffectType.HEALTH_BOOST));
        metricEnchantList.add(PotionEnchantType.createAmbientPotionEnch(PotionEffectType.SATURATION));
        metricEnchantList.add(PotionEnchantType.createAmbientPotionEnch(PotionEffectType.LUCK));

        // Potion applier enchants come from PotionApplierEnchantType's factory, one type per
        // listed effect.
        metricEnchantList.add(PotionApplierEnchantType.createPotionApplierEnch(PotionEffectType.HUNGER));
        metricEnchantList.add(PotionApplierEnchantType.createPotionApplierEnch(PotionEffectType.WEAKNESS));
        metricEnchantList.add(PotionApplierEnchantType.createPotionApplierEnch(PotionEffectType.POISON));
        metricEnchantList.add(PotionApplierEnchantType.createPotionApplierEnch(PotionEffectType.GLOWING));
        metricEnchantList.add(PotionApplierEnchantType.createPotionApplierEnch(PotionEffectType.UNLUCK));

        metricEnchantList.add(new EnchantType<PlayerDropItemEvent>("Bounce", 3, "bounceBase", "bounceMultiplier", "forwardPushBase", "forwardPushMultiplier") {
            {
                // Runs when Q drops an item. The drop event is the data and is cancelled below, so
                // the item stays with the player.
                DefaultTriggers.Q_DROP_ITEM_TRIGGER.registerEnchant(this, playerDropItemEvent -> playerDropItemEvent, EnchantBinding.ACTIVE_ITEMS);
                applicableTypes.add("BOOTS");
                classification = "Velocity";
                enchantmentChance = 10;
                description = "Bounce away from the ground, with a slight forward push.";
                usage = "Drop any item with Q while not in inventory.";
            }

            // These fields come after the initializer block, which does not set them, so their
            // initializers decide their values.
            private float bounceBase = 0.3f;
            private float bounceMultiplier = 0.3f;

            private float forwardPushBase = 0.2f;
            private float forwardPushMultiplier = 0.2f;

            // Only the vertical axis is ever set. It is -1 when the block above the foot block is
            // solid and +1 when the block below is solid. When both or neither are solid it is 0,
            // and the trigger then does nothing.
            private Vector getPush(Location location) {
                int xPush = 0;
                int yPush = 0;
                int zPush = 0;

                if (location.getWorld().getBlockAt(location.getBlockX(), location.getBlockY() + 1, location.getBlockZ()).getType()
                        .isSolid()) {
                    yPush--;
                }
                if (location.getWorld().getBlockAt(location.getBlockX(), location.getBlockY() - 1, location.getBlockZ()).getType()
                        .isSolid()) {
                    yPush++;
                }

                return new Vector(xPush, yPush, zPush);
            }

            @Override
            protected void onEnchantTrigger(LivingEntity enchantHolder, PlayerDropItemEvent data, int level, ItemStack enchantedItem) {
                data.setCancelled(true);
                enchantHolder.setFallDistance(0.0F);
                // Level 3 scales the unit push to 0.3 + 3 * 0.3 = 1.2 and the forward push along
                // the view to 0.2 + 3 * 0.2 = 0.8.
                Vector pushVector = getPush(enchantHolder.getLocation()).multiply(bounceBase + (level * bounceMultiplier));
                Vector directionModifyVector = enchantHolder.getLocation().getDirection().multiply(forwardPushBase + (level * forwardPushMultiplier));
                if (pushVector.lengthSquared() > 0.0) {
                    // The bounce is added to the current velocity. The forward part is added too,
                    // unless the result points nearly opposite the view (cosine -0.8 or below).
                    // Looking straight down while bouncing up gives about -1, so then only the
                    // vertical bounce applies.
                    pushVector = enchantHolder.getVelocity().add(pushVector);
                    if (pushVector.clone().normalize().dot(directionModifyVector.clone().normalize()) > -0.8) {
                        pushVector.add(directionModifyVector);
                    }
                    enchantHolder.setVelocity(pushVector);
                }
            }
        });

        // Maximum level 5, update rate 10, no initial delay. The strings name InfernoEnchantType's
        // five tuning fields.
        metricEnchantList.add(new InfernoEnchantType("Inferno", 5, 10, 0, "chargeRateBase", "chargeRateMultiplier", "radiusBase", "radiusMultiplier", "fireSpawnChance"));

        // Charges like Inferno: 20 per cycle truncated to int, so it fires on the fifth cycle.
        metricEnchantList.add(new SwitchableUpdatingEnchantType<Object>("RepelForce", 5, 10, 0, "chargeRateBase", "chargeRateMultiplier",
                "distanceBase", "distanceMultiplier", "repelPowerBase", "repelPowerMultiplier", "upwardsRepelBoostBase", "upwardsRepelBoostMultiplier") {
            {
                DefaultTriggers.SNEAK_TOGGLE_TRIGGER.registerNoDataEnchant(this, EnchantBinding.ACTIVE_ITEMS);
                applicableTypes.add("CHESTPLATE");
                classification = "Primary";
                enchantmentChance = 4;
                description = "After a short charge, nearby entities will be thrown into the air.";
                usage = "Hold SHIFT and wait for charge.";
            }
            float chargeRateBase = 20f;
            float chargeRateMultiplier = 0.0f;

            float distanceBase = 2.0f;
            float distanceMultiplier = 1.5f;
            float repelPowerBase = 0.5f;
            float repelPowerMultiplier = 0.3f;
            float upwardsRepelBoostBase = 0.4f;
            float upwardsRepelBoostMultiplier = 0.6f;

            @Override
            protected void onEnchantExecuteCycle(LivingEntity enchantHolder, Object data, int level, ItemStack enchantedItem, PersistentData persistentData) {
                int chargeLevel = persistentData.data == null ? 0 : (int)persistentData.data;
                chargeLevel += chargeRateBase + level * chargeRateMultiplier;
                if (chargeLevel >= 100) {
                    toggleOff(enchantHolder, enchantedItem);
                    enchantHolder.getWorld().playSound(enchantHolder.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 1.0f, 0.5f);
                    // Level 5 gives a box of 2 + 5 * 1.5 = 9.5 blocks each way, a push of 0.5 + 5
                    // * 0.3 = 2.0 and an upward boost of 0.4 + 5 * 0.6 = 3.4.
                    float distance = distanceBase + level * distanceMultiplier;
                    for (Entity entity : enchantHolder.getNearbyEntities(distance, distance, distance)) {
                        if (EnchantUtil.canAttack(enchantHolder, entity, EntityDamageEvent.DamageCause.MAGIC)) {
                            Vector directionVector = entity.getLocation().toVector().subtract(enchantHolder.getLocation().toVector());
                            // An entity at exactly the holder's position has a zero direction,
                            // which normalize would turn into NaN. Giving it a Y part sends it
                            // straight up instead.
                            if (directionVector.lengthSquared() == 0) {
                                directionVector.setY(repelPowerBase + level * repelPowerMultiplier);
                            }

                            // The push is added to the entity's current velocity rather than
                            // replacing it.
                            entity.setVelocity(directionVector.normalize().multiply(repelPowerBase + level * repelPowerMultiplier)
                                    .add(new Vector(0, upwardsRepelBoostBase + level * upwardsRepelBoostMultiplier, 0)).add(entity.getVelocity()));
                        }
                    }
                } else {
                    // Each cycle below full charge plays a wool step as charging feedback.
                    enchantHolder.getWorld().playSound(enchantHolder.getLocation(), Sound.BLOCK_WOOL_STEP, 1.0f, 0.5f);
                }

                persistentData.data = chargeLevel;
            }
        });

        // Single level. Its one configurable path, materialsToDropsMapping, is handled by the
        // loadValue and saveValue overrides below.
        metricEnchantList.add(new EnchantType<ItemDropAfterBlockBreakEvent>("Auto-Smelt", 1, "materialsToDropsMapping") {
            // Gives the configuration path a field. The mapping actually used lives in
            // materialsToDrops: loadValue returns a new empty map for this path, and saveValue
            // ignores the value passed.
            Map<String, String> materialsToDropsMapping = new HashMap<>();
            Map<Material, Material> materialsToDrops = new HashMap<>();

            {
                DefaultTriggers.BLOCK_BREAK_ITEM_DROP_TRIGGER.registerEnchant(this, blockBreakEvent -> blockBreakEvent, EnchantBinding.MAIN_HAND);
                applicableTypes.add("PICKAXE");
                classification = "DropModifier";
                // Gold and iron ore are built-in pairs. Loaded pairs are added on top and can
                // replace them, but never remove them.
                materialsToDrops.put(Material.GOLD_ORE, Material.GOLD_INGOT);
                materialsToDrops.put(Material.IRON_ORE, Material.IRON_INGOT);
                enchantmentChance = 10;
                description = "Broken ores will drop already smelted items.";
                usage = "(Ambient)";
            }

            @Override
            protected void onEnchantTrigger(LivingEntity enchantHolder, ItemDropAfterBlockBreakEvent data, int level, ItemStack enchantedItem) {
                // Replaces every drop with one item of the mapped material, whatever the original
                // count. Unmapped blocks keep their drops.
                Material itemDrop = materialsToDrops.get(data.getBlock().getType());
                if (itemDrop != null) {
                    data.getDrops().clear();
                    data.getDrops().add(new ItemStack(itemDrop));
                }
            }

            // Material.valueOf needs the exact constant name, case included. An unknown name is
            // logged and yields null, so the pair is skipped instead of failing the load.
            private Material getMat(String name) {
                try {
                    return Material.valueOf(name);
                } catch (IllegalArgumentException ex) {
                    CustomEnchantsMain.get().getLogger().log(Level.WARNING,
                            "Cannot find material \"" + name + "\" for AutoSmelt enchantment. Skipping material pair.");
                }
                return null;
            }

            @Override
            protected Object loadValue(Class<?> cl, ConfigurationSection section, String path) {
                // Each key in the subsection is a source material name and its string value is the
                // drop name. A pair is kept only when both resolve.
                if (path.equals("materialsToDropsMapping")) {
                    ConfigurationSection materialSection = section.getConfigurationSection("materialsToDropsMapping");
                    for (String materialName : materialSection.getKeys(false)) {
                        Material key = getMat(materialName);
                        Material val = getMat(materialSection.getString(materialName));
                        if (key != null && val != null) {
                            materialsToDrops.put(key, val);
                        }
                    }
                    return new HashMap<>();
                } else {
                    return super.loadValue(cl, section, path);
                }
            }

            @Override
            protected void saveValue(ConfigurationSection section, String path, Object value) {
                if (path.equals("materialsToDropsMapping")) {
                    // Writes one key per pair under materialsToDropsMapping, the layout loadValue
                    // reads back, built-in pairs included.
                    for (Map.Entry<Material, Material> entry : materialsToDrops.entrySet()) {
                        section.set("materialsToDropsMapping." + entry.getKey().name(), entry.getValue().name());
                    }
                } else {
                    super.saveValue(section, path, value);
                }
            }
        });

        // Single level with no DefaultTriggers registration; its own listener below triggers it.
        metricEnchantList.add(new EnchantType<ItemDropAfterBlockBreakEvent>("Auto-Pickup", 1) {
            {
                applicableTypes.add("TOOL");
                classification = "Misc";
                description = "Broken blocks will automatically appear in player's inventory.";
                usage = "(Ambient)";
                // Kept in a local because inside the anonymous Listener, this refers to the
                // listener.
                EnchantType<ItemDropAfterBlockBreakEvent> thisEnchantType = this;
                Bukkit.getPluginManager().registerEvents(new Listener() {
                    // MONITOR listeners run after those of every other priority, so pickup sees
                    // the drops after other handlers may have changed them. The enchant is checked
                    // against the main-hand item.
                    @EventHandler(priority = EventPriority.MONITOR)
                    public void afterDropsModified(ItemDropAfterBlockBreakEvent event) {
                        EnchantHandler.triggerEnchant(event.getPlayer(), thisEnchantType, event, event.getPlayer().getInventory().getItemInMainHand());
                    }
                }, CustomEnchantsMain.get());
                enchantmentChance = 10;
            }

            @Override
            protected void onEnchantTrigger(LivingEntity enchantHolder, ItemDropAfterBlockBreakEvent data, int level, ItemStack enchantedItem) {
                if (enchantHolder instanceof HumanEntity) {
                    // addItem returns the stacks that did not fit, and these are dropped at the
                    // holder. The event's drops are then cleared. Holders that are not a
                    // HumanEntity keep the normal drops.
                    for (ItemStack unplaced : ((HumanEntity) enchantHolder).getInventory().addItem(data.getDrops().toArray(new ItemStack[0])).values()) {
                        enchantHolder.getLocation().getWorld().dropItemNaturally(enchantHolder.getLocation(), unplaced);
                    }
                    data.getDrops().clear();
                }
            }
        });

        // Update rate 2. The data pairs a launch event with a hit event, and each trigger fills
        // only one side.
        metricEnchantList.add(new SwitchableUpdatingEnchantType<Pair<ProjectileLaunchEvent, ProjectileHitEvent>>("Target-Explosion", 3, 2L,
                "fireExplosion", "explosionPowerBase", "explosionPowerMultiplier", "flyingParticleCount") {
            Particle particle = Particle.FLAME;
            boolean fireExplosion = true;
            float explosionPowerBase = 0.6f;
            float explosionPowerMultiplier = 0.4f;
            int flyingParticleCount = 3;

            // Given to every trigger data as its enable check, so that check always passes.
            final BiFunction<LivingEntity, ItemStack, Boolean> alwaysEnabled = (ent, item) -> true;

            {
                applicableTypes.add("BOW");
                classification = "Primary";
                description = "Launched projectiles cause an explosion wherever they land.";
                usage = "Launch a projectile.";
                // Launch fills the key and hit fills the value. toggleOn tells them apart by which
                // side is null.
                DefaultTriggers.PROJECTILE_LAUNCH_TRIGGER.registerEnchant(this,
                        projectileLaunchEvent -> new SwitchableEnchantType.EnchantTriggerData<>(alwaysEnabled, true, new Pair<>(projectileLaunchEvent, null)),
                        EnchantBinding.PRIMARY_PROJECTILE_WEAPON);
                DefaultTriggers.PROJECTILE_HIT_TRIGGER.registerEnchant(this,
                        projectileHitEvent -> new SwitchableEnchantType.EnchantTriggerData<>(alwaysEnabled, true, new Pair<>(null, projectileHitEvent)), null);
                enchantmentChance = 6;

            }

            @Override
            protected void onEnchantExecuteCycle(LivingEntity enchantHolder, Pair<ProjectileLaunchEvent, ProjectileHitEvent> data, int level, ItemStack enchantedItem, PersistentData persistentData) {
                // Each cycle shows flyingParticleCount flame particles at the launched
                // projectile's current location, read from the launch event in the pair's key.
                enchantHolder.getWorld().spawnParticle(particle, data.getKey().getEntity().getLocation(), flyingParticleCount);
            }

            @Override
            protected void toggleOn(LivingEntity enchantHolder, Pair<BiFunction<LivingEntity, ItemStack, Boolean>, Pair<ProjectileLaunchEvent, ProjectileHitEvent>> data, int level, ItemStack enchantedItem) {
                // data.getValue() is the launch/hit pair, and its value is the hit event. A launch
                // starts the cycle through super.toggleOn. A hit stops it and explodes at the
                // projectile with power 0.6 + 0.4 * level (1.8 at level 3), with fire when
                // fireExplosion is set.
                if (data.getValue().getValue() == null) {
                    super.toggleOn(enchantHolder, data, level, enchantedItem);
                } else {
                    toggleOff(enchantHolder, enchantedItem);
                    Location projLoc = data.getValue().getValue().getEntity().getLocation();
                    projLoc.getWorld().createExplosion(projLoc, explosionPowerBase + level * explosionPowerMultiplier, fireExplosion);
                }
            }
        });

        metricEnchantList.add(new SwitchableUpdatingEnchantType<Object>("Item-Magnet", 3, 2, 0, "velocityDropoffDistanceAmount", "itemVelocityBase", "itemVelocityMultiplier",
                "itemDistanceBase", "itemDistanceMultiplier") {
            {
                DefaultTriggers.SNEAK_TOGGLE_TRIGGER.registerNoDataEnchant(this, EnchantBinding.ACTIVE_ITEMS);
                applicableTypes.add("HELMET");
                enchantmentChance = 10;
                classification = "Misc";
                description = "Nearby items are pulled towards the player.";
                usage = "Hold SHIFT.";
            }
            float velocityDropoffDistanceAmount = 0.05f;

            double itemVelocityBase = 0.4f;
            double itemVelocityMultiplier = 0.2f;
            double itemDistanceBase = 5f;
            double itemDistanceMultiplier = 5.0f;

            @Override
            protected void onEnchantExecuteCycle(LivingEntity enchantHolder, Object data, int level, ItemStack enchantedItem, PersistentData persistentData) {
                // Level 3 gives a range of 5 + 15 = 20 blocks each way and a base speed of 0.4 +
                // 0.6 = 1.0. dropOff is 0.05 squared, 0.0025.
                double distance = itemDistanceBase + level * itemDistanceMultiplier;
                double velocityBase = itemVelocityBase + level * itemVelocityMultiplier;
                float dropOff = velocityDropoffDistanceAmount * velocityDropoffDistanceAmount;

                Location enchLoc = enchantHolder.getEyeLocation();
                for (Entity nearby : enchantHolder.getNearbyEntities(distance, distance, distance)) {
                    if (nearby instanceof Item) {
                        double distSq = enchLoc.distanceSquared(nearby.getLocation());
                        // Speed falls with the squared distance from the eye. At level 3 an item
                        // 10 blocks away (100) gets 1.0 - 0.25 = 0.75, and the speed reaches 0 at
                        // 20 blocks.
                        double entityVelocity = velocityBase - distSq * dropOff;
                        // Close items are handled in order. Under 1 squared block they are left
                        // alone. The 0 set for under 2 is then replaced by the 0.3 for under 4, so
                        // every item between 1 and 4 squared blocks moves at 0.3.
                        if (2 > distSq) {
                            entityVelocity = 0.0;
                        }
                        if (1 > distSq) {
                            continue;
                        }
                        if (4 > distSq) {
                            entityVelocity = 0.3;
                        }
                        // Replaces the item's velocity rather than adding to it, along
                        // subtractAndNormalize from the item to the eye.
                        nearby.setVelocity(EnchantUtil.subtractAndNormalize(enchLoc, nearby.getLocation()).multiply(entityVelocity));
                    }
                }
            }
        });

        // Maximum level 5, update rate 5. Sound and entity scan run on the cycle counter kept in
        // Data.
        metricEnchantList.add(new SwitchableUpdatingEnchantType<Object>("Tornado", 5, 5, 0, "entityDistanceBase", "entityDistanceMultiplier",
                "entityHeightDistanceBase", "entityHeightDistanceMultiplier", "updateEvery") {
            {
                DefaultTriggers.SNEAK_TOGGLE_TRIGGER.registerNoDataEnchant(this, EnchantBinding.ACTIVE_ITEMS);
                applicableTypes.add("CHESTPLATE");
                classification = "Primary";
                enchantmentChance = 3;
                description = "Any nearby, damageable entities will be thrown around the wearer.";
                usage = "Hold SHIFT.";
            }

            // Only passed to crossProduct, which changes the vector it is called on, so this
            // shared vector stays (0, 1, 0).
            private final Vector UP_VEC = new Vector(0, 1, 0);
            double entityDistanceBase = 5d;
            double entityDistanceMultiplier = 5d;
            double entityHeightDistanceBase = 4d;
            double entityHeightDistanceMultiplier = 2d;
            int updateEvery = 10;

            @Override
            protected PersistentData createPersistentData() {
                return new PersistentData(new Data());
            }

            // count numbers the cycles. nearbyDamagableEntities is refreshed on scan cycles and
            // pushed on every cycle.
            class Data {
                int count;
                Collection<Entity> nearbyDamagableEntities = new HashSet<>();
            }

            @Override
            protected void onEnchantExecuteCycle(LivingEntity enchantHolder, Object data, int level, ItemStack enchantedItem, PersistentData persistentData) {
                Data tornadoData = (Data)persistentData.data;
                // Plays on counts 0, 3, 6 and so on, tested before count is incremented below.
                if (tornadoData.count % 3 == 0) {
                    enchantHolder.getWorld().playSound(enchantHolder.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 3, 0.5f);
                }

                // Scans on counts 0, 10, 20 and so on. Level 3 covers 20 blocks horizontally and
                // 10 vertically each way. Non-living entities such as dropped items always join;
                // living ones join only when canAttack allows MAGIC damage.
                if (tornadoData.count++ % updateEvery == 0) {
                    double distance = entityDistanceBase + level * entityDistanceMultiplier;
                    tornadoData.nearbyDamagableEntities.clear();
                    for (Entity nearby : enchantHolder.getNearbyEntities(distance, entityHeightDistanceBase + level * entityHeightDistanceMultiplier, distance)) {
                        if (!(nearby instanceof LivingEntity) || EnchantUtil.canAttack(enchantHolder, nearby, EntityDamageEvent.DamageCause.MAGIC)) {
                            tornadoData.nearbyDamagableEntities.add(nearby);
                        }
                    }
                }

                for (Entity nearby : tornadoData.nearbyDamagableEntities) {
                    // Crossing the unit vector from holder to entity with straight up gives a
                    // sideways direction around the holder: (x, y, z) becomes (-z, 0, x), so an
                    // entity due east is sent toward +Z. A 0.3 lift is added and the result
                    // replaces the velocity. Clearing fall distance keeps landings harmless.
                    nearby.setVelocity(EnchantUtil.subtractAndNormalize(nearby.getLocation(),
                            enchantHolder.getLocation()).crossProduct(UP_VEC).add(new Vector(0, 0.3, 0)));
                    nearby.setFallDistance(0);
                }
            }
        });

        metricEnchantList.add(new SwitchableUpdatingEnchantType<Object>("Ally-Heal", 5, 5, "transferHealthBase", "transferHealthModifier",
                "healthDisappearBase", "healthDisappearMultiplier", "distanceBase", "distanceModifier", "updateEvery") {
            {
                DefaultTriggers.SNEAK_TOGGLE_TRIGGER.registerNoDataEnchant(this, EnchantBinding.ACTIVE_ITEMS);
                applicableTypes.add("CHESTPLATE");
                classification = "Primary";
                enchantmentChance = 10;
                description = "Health is transferred from the player to any nearby allies.";
                usage = "Hold SHIFT.";
            }

            float transferHealthBase = 0.8f;
            float transferHealthModifier = 0.6f;

            float healthDisappearBase = 0.12f;
            float healthDisappearMultiplier = -0.04f;

            float distanceBase = 5.0f;
            float distanceModifier = 3.0f;

            int updateEvery = 10;

            @Override
            protected PersistentData createPersistentData() {
                return new PersistentData(new Data());
            }

            // nearbyEntities is null until the first cycle, which always rebuilds it because count
            // starts at 0.
            class Data {
                int count;
                Collection<Entity> nearbyEntities;
            }

            @Override
            protected void onEnchantExecuteCycle(LivingEntity enchantHolder, Object data, int level, ItemStack enchantedItem, PersistentData persistentData) {
                float healthToTransfer = transferHealthBase + level * transferHealthModifier;
                // Level 1 gives 1.4 health per cycle with 0.08 lost per ally. At level 3 the loss
                // is 0.12 - 0.12 = 0, and at level 5 it is -0.08.
                float healthToDisappear = healthDisappearBase + level * healthDisappearMultiplier;
                Data healData = (Data)persistentData.data;

                // Every tenth cycle, starting with the first, the list is rebuilt. It keeps only
                // living entities that canAttack refuses, which are treated as allies, and that
                // are below max health.
                if (healData.count++ % updateEvery == 0) {
                    float distance = distanceBase + level * distanceModifier;
                    healData.nearbyEntities = enchantHolder.getNearbyEntities(distance, distance, distance);
                    healData.nearbyEntities.removeIf(
                            nearby -> {
                                if (nearby instanceof LivingEntity && !EnchantUtil.canAttack(enchantHolder, nearby)) {
                                    LivingEntity livingEntity = (LivingEntity)nearby;
                                    return livingEntity.getHealth() >= livingEntity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
                                }
                                return true;
                            }
                    );
                }

                // The amount is split evenly. With an empty list this float division gives
                // Infinity, the loop does nothing, and the holder takes 0 damage.
                float healthToTransferPerEntity = healthToTransfer / healData.nearbyEntities.size();
                float healthTransferred = 0.0f;
                for (Entity entity : healData.nearbyEntities) {
                    LivingEntity livingEntity = (LivingEntity)entity;

                    // Each ally gets its share minus the loss, capped by its missing health. With
                    // two allies at level 1 the share is 0.7, each heals up to 0.62, and the
                    // holder is charged min(0.7, 0.62) per ally, 1.24 in total.
                    double transferAmount = Math.min(livingEntity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() - livingEntity.getHealth(),
                            healthToTransferPerEntity - healthToDisappear);


                    healthTransferred += Math.min(healthToTransferPerEntity, transferAmount);
                    livingEntity.setHealth(livingEntity.getHealth() + transferAmount);
                }
                // The total is dealt to the holder as damage once all allies are healed.
                enchantHolder.damage(healthTransferred);
            }
        });

        metricEnchantList.add(new EnchantType<Block>("Block-Explosion", 3, "explosionRadiusBase", "explosionRadiusMultiplier") {
            {
                DefaultTriggers.BLOCK_BREAK_TRIGGER.registerEnchant(this, BlockEvent::getBlock, EnchantBinding.MAIN_HAND);
                applicableTypes.add("PICKAXE");
                classification = "Primary";
                enchantmentChance = 10;
                description = "An explosion occurs whenever a block is broken, breaking nearby blocks.";
                usage = "(Ambient)";
            }
            float explosionRadiusBase = 0;
            float explosionRadiusMultiplier = 1;

            private void breakBlock(Player player, Block block, Block original) {
                double rand = Math.random();
                // A block is kept when rand squared exceeds 1 / d² + 0.2. Adjacent blocks (d² = 1,
                // threshold 1.2) always reach breakBlock. At d² = 4 the threshold is 0.45, which
                // breaks when rand is below about 0.67, and far out it tends to 0.2, about 0.45.
                // The centre gives 1 / 0.0 = Infinity, so it always passes.
                if (rand * rand > (1 / block.getLocation().distanceSquared(original.getLocation())) + 0.2) {
                    return;
                }
                EnchantUtil.breakBlock(player, block);
            }

            // Gives a loop's exclusive start. base becomes -(|base| + 1), so the result is
            // -trunc(size / (|base| + 1)) - 1. Its negation is the exclusive end, so the loop
            // covers -r to r with r = trunc(size / (|base| + 1)).
            int getBounds(double explosionSize, int base) {
                return (int) (explosionSize / ((base > 0 ? -base : base) - 1)) - 1;
            }

            @Override
            protected void onEnchantTrigger(LivingEntity enchantHolder, Block data, int level, ItemStack enchantedItem) {
                // The type is switched off with setEnabled while it breaks the surrounding blocks
                // and switched back on before the particle.
                setEnabled(false);
                Player player = (Player)enchantHolder;
                double explosionSize = explosionRadiusBase + level * explosionRadiusMultiplier;

                // x runs from -trunc(size) to size. y spans ±trunc(size / (|x| + 1)) and z spans
                // ±trunc(size / (|y| + 1)), so z depends on y but not on x. At level 3: x = 0
                // allows y from -3 to 3, x = 2 allows -1 to 1, and x = 3 allows only y = 0.
                int xOffset = (int) -explosionSize - 1;
                while (explosionSize >= ++xOffset) {
                    int yOffset = getBounds(explosionSize, xOffset);
                    double yBounds = -getBounds(explosionSize, xOffset);
                    while (yBounds > ++yOffset) {
                        int zOffset = getBounds(explosionSize, yOffset);
                        double zBounds = -getBounds(explosionSize, yOffset);
                        while (zBounds > ++zOffset) {
                            breakBlock(player, data.getRelative(xOffset, yOffset, zOffset), data);
                        }
                    }
                }
                setEnabled(true);

                Particle particle;
                // Level 1 (size 1.0) shows the normal explosion, level 2 the large one, and level
                // 3 (3.0 ≥ 2.4) the huge one.
                if (explosionSize >= 2.4) {
                    particle = Particle.EXPLOSION_HUGE;
                } else if (explosionSize > 1.0d) {
                    particle = Particle.EXPLOSION_LARGE;
                } else {
                    particle = Particle.EXPLOSION_NORMAL;
                }
                data.getWorld().spawnParticle(particle, data.getLocation(), 1);
            }
        });

        metricEnchantList.add(new EnchantType<BlockBreakEvent>("Lumber", 3, "maxTreeSizeBase", "maxTreeSizeMultiplier") {
            {
                DefaultTriggers.BLOCK_BREAK_TRIGGER.registerEnchant(this, EnchantBinding.MAIN_HAND);
                applicableTypes.add("AXE");
                classification = "Primary";
                enchantmentChance = 10;
                description = "Breaking a part of a tree will break the entire tree. If the tree is too large, the top part of the tree will be removed instead.";
                usage = "(Ambient)";
            }

            int maxTreeSizeBase = 25;
            int maxTreeSizeMultiplier = 75;

            // Only these twelve log and leaf materials count as tree blocks.
            boolean isTree(Block block) {
                switch (block.getType()) {
                    case ACACIA_LOG:
                    case BIRCH_LOG:
                    case DARK_OAK_LOG:
                    case JUNGLE_LOG:
                    case OAK_LOG:
                    case SPRUCE_LOG:
                    case ACACIA_LEAVES:
                    case BIRCH_LEAVES:
                    case DARK_OAK_LEAVES:
                    case JUNGLE_LEAVES:
                    case OAK_LEAVES:
                    case SPRUCE_LEAVES: {
                        return true;
                    }
                }
                return false;
            }

            @Override
            protected void onEnchantTrigger(LivingEntity enchantHolder, BlockBreakEvent data, int level, ItemStack enchantedItem) {
                if (!isTree(data.getBlock())) {
                    return;
                }

                setEnabled(false);
                // The original break is cancelled. Tree blocks are then broken one by one through
                // EnchantUtil.breakBlock while the type is switched off with setEnabled.
                data.setCancelled(true);
                Player player = (Player)enchantHolder;
                Block top = data.getBlock();
                // Climbs straight up from the broken block. top ends on the first block above it
                // that is not a tree block.
                while (isTree(top = top.getRelative(0, 1, 0))) {
                    ;
                }
                // Level 1 allows 25 + 75 = 100 blocks, whose cube root 4.64 truncates to 4 with
                // half length 2. Level 3 allows 250, giving 6 and half length 3.
                int maxBlockCount = maxTreeSizeBase + level * maxTreeSizeMultiplier;
                int maxCubeLength = (int)Math.pow(maxBlockCount, 1.0/3);
                short blocksBroken = 0;
                int maxCubeHalfLength = maxCubeLength / 2;
                // A tree shorter than the cube length is cleared in a cube centred half its
                // height, by integer division, above the broken block. A height of 3 at level 1
                // gives centre y + 1 and rows y - 1 to y + 3. A taller tree is cleared only in a
                // box of cube height reaching down from top, which leaves the lower trunk.
                if (top.getY() - data.getBlock().getY() < maxCubeLength) {
                    Location centerLoc = data.getBlock().getLocation().add(0, (top.getY() - data.getBlock().getY()) / 2, 0);
                    for (Block block : EnchantUtil.getBlocksInCube(centerLoc.getWorld(),
                            centerLoc.getBlockX() - maxCubeHalfLength, centerLoc.getBlockX() + maxCubeHalfLength,
                            centerLoc.getBlockY() - maxCubeHalfLength, centerLoc.getBlockY() + maxCubeHalfLength,
                            centerLoc.getBlockZ() - maxCubeHalfLength, centerLoc.getBlockZ() + maxCubeHalfLength)) {
                        if (isTree(block)) {
                            EnchantUtil.breakBlock(player, block);
                            blocksBroken++;
                        }
                    }
                } else {
                    for (Block block : EnchantUtil.getBlocksInCube(top.getWorld(),
                            top.getX() - maxCubeHalfLength, top.getX() + maxCubeHalfLength,
                            top.getY() - maxCubeLength, top.getY(),
                            top.getZ() - maxCubeHalfLength, top.getZ() + maxCubeHalfLength)) {
                        if (isTree(block)) {
                            EnchantUtil.breakBlock(player, block);
                            blocksBroken++;
                        }
                    }
                }

                // Creative holders take no wear. Wear is blocks broken divided by Unbreaking level
                // + 1, truncated together with the old damage. 20 blocks with Unbreaking II add 20
                // / 3 = 6.67, so the stored damage rises by 6.
                if (player.getGameMode() != GameMode.CREATIVE
                        && enchantedItem.getItemMeta() instanceof Damageable ) {
                    Damageable damageable = (Damageable)enchantedItem.getItemMeta();
                    damageable.setDamage((short)(damageable.getDamage() + blocksBroken * (1.0 / (enchantedItem.getEnchantmentLevel(Enchantment.DURABILITY) + 1))));
                    // getItemMeta() returns a copy, so the changed meta has to be written back
                    enchantedItem.setItemMeta(damageable);
                    // Reaching the material's maximum durability empties the main hand and plays
                    // the break sound.
                    if (damageable.getDamage() >= enchantedItem.getType().getMaxDurability()) {
                        enchantHolder.getEquipment().setItemInMainHand(null);
                        enchantHolder.getWorld().playSound(enchantHolder.getLocation(), Sound.ENTITY_ITEM_BREAK, 1.0f, 1.0f);
                    }
                }
                setEnabled(true);
            }
        });

        metricEnchantList.add(new EnchantType<ProjectileHitEvent>("Fuse", 3, "explosiveEntities", "explosiveMaterials", "explosionPowerBase", "explosionPowerMultiplier", "fireExplosion") {
            {
                DefaultTriggers.PROJECTILE_HIT_TRIGGER.registerEnchant(this, null);
                applicableTypes.add("BOW");
            }
            // Matched against EntityType and Material constant names, ignoring case.
            List<String> explosiveEntities = Arrays.asList("MINECART_TNT", "CREEPER");
            List<String> explosiveMaterials = Collections.singletonList("TNT");
            float explosionPowerBase = 0.6f;
            float explosionPowerMultiplier = 0.4f;
            boolean fireExplosion = true;
            {
                enchantmentChance = 20;
                classification = "Misc";
                description = "Explosive blocks/entities will explode when they are hit by launched projectile.";
                usage = "Launch a projectile.";
            }

            @Override
            protected void onEnchantTrigger(LivingEntity enchantHolder, ProjectileHitEvent data, int level, ItemStack enchantedItem) {
                // Only entities that canAttack allows and blocks that canBreak allows react. An
                // explosion of power 0.6 + 0.4 * level is created at a matching entity, or at a
                // matching block after it is set to air. The projectile is removed and the search
                // stops at the first match.
                if (data.getHitEntity() != null) {
                    if (EnchantUtil.canAttack(enchantHolder, data.getHitEntity())) {
                        for (String entName : explosiveEntities) {
                            if (entName.equalsIgnoreCase(data.getHitEntity().getType().name())) {
                                data.getHitEntity().getWorld().createExplosion(data.getHitEntity().getLocation(),
                                        explosionPowerBase + level * explosionPowerMultiplier, fireExplosion);
                                data.getEntity().remove();
                                break;
                            }
                        }
                    }
                } else if (data.getHitBlock() != null && EnchantUtil.canBreak(enchantHolder, data.getHitBlock())) {
                    for (String matName : explosiveMaterials) {
                        if (matName.equalsIgnoreCase(data.getHitBlock().getType().name())) {
                            data.getHitBlock().setType(Material.AIR);
                            data.getHitBlock().getWorld().createExplosion(data.getHitBlock().getLocation(),
                                    explosionPowerBase + level * explosionPowerMultiplier, fireExplosion);
                            data.getEntity().remove();
                            break;
                        }
                    }
                }
            }
        });

        // Maximum level 3, update rate 1, no initial delay.
        metricEnchantList.add(new SwitchableUpdatingEnchantType<Object>("Glide", 3, 1L, 0L, "upwardsPushBase", "upwardsPushMultiplier",
                "maximumUpwardsVelocity") {
            {
                DefaultTriggers.SNEAK_TOGGLE_TRIGGER.registerNoDataEnchant(this, EnchantBinding.ACTIVE_ITEMS);
                applicableTypes.add("LEGGINGS");
                classification = "Velocity";
                enchantmentChance = 10;
                description = "Downwards momentum is converted into forwards momentum; users will take fall damage based on their velocity, instead of how far they've fallen.";
                usage = "Hold SHIFT while mid air.";
            }
            private final Vector DOWN_VEC = new Vector(0, -1, 0);
            float upwardsPushBase = 0.025f;
            float upwardsPushMultiplier = 0.04f;
            float maximumUpwardsVelocity = -0.25f;

            // Any block type other than AIR counts as ground.
            private boolean isGround(LivingEntity ent, int yOffset) {
                return ent.getLocation()
                        .add(0, yOffset, 0).getBlock().getType() != Material.AIR;
            }

            @Override
            protected void onEnchantExecuteCycle(LivingEntity enchantHolder, Object data, int level,
                                                 ItemStack enchantedItem,
                                                 PersistentData persistentData) {
                // Holds the Y last seen while airborne. It is seeded with the current Y on the
                // first cycle, so the first height change is 0.
                if (persistentData.data == null) {
                    persistentData.data = enchantHolder.getLocation().getY();
                }
                // Gliding needs non-ground at the holder's block and the three blocks below it.
                if (!isGround(enchantHolder, 0) && !isGround(enchantHolder, -1)
                        && !isGround(enchantHolder, -2) && !isGround(enchantHolder, -3)) {
                    Vector directionVec = enchantHolder.getLocation().getDirection();
                    // A dot product above 0.9 means looking within about 26 degrees of straight
                    // down. Then no glide velocity is set, but fall distance is still updated
                    // below.
                    if (0.9 >= directionVec.dot(DOWN_VEC)) {
                        Vector glideVector = enchantHolder.getVelocity().add(
                                new Vector(0, upwardsPushBase + level * upwardsPushMultiplier, 0));
                        // Adds 0.025 + 0.04 * level upward (0.145 at level 3) but caps the result,
                        // so a glide cycle always sets a Y velocity of -0.25 or lower.
                        if (glideVector.getY() > maximumUpwardsVelocity) {
                            glideVector.setY(maximumUpwardsVelocity);
                        }

                        // Forward speed gained is a quarter of the height lost since the last
                        // airborne cycle, along the horizontal view direction: dropping 1.0 block
                        // adds 0.25.
                        double deltaHeight = (double)persistentData.data - enchantHolder.getLocation().getY();
                        directionVec.setY(0).normalize();

                        glideVector.setX(glideVector.getX() + directionVec.getX() * deltaHeight / 4);
                        glideVector.setZ(glideVector.getZ() + directionVec.getZ() * deltaHeight / 4);

                        enchantHolder.setVelocity(glideVector);
                    }
                    // Fall damage follows speed instead of height: a speed of 0.8 sets fall
                    // distance 4.0. The stored Y is updated only on airborne cycles.
                    enchantHolder.setFallDistance((float)(5 * enchantHolder.getVelocity().length()));
                    persistentData.data = enchantHolder.getLocation().getY();
                }
            }
        });

        // Maximum level 5, update rate 5. The strings name NecromancyEnchantType's spawn tuning
        // fields.
        metricEnchantList.add(new NecromancyEnchantType("Necromancy", 5, 5L, "entitySpawnRate", "spawnAmountBase", "spawnAmountMultiplier",
                "maxSpawnAmountBase", "maxSpawnAmountMultiplier"));


        metricEnchantList.add(new EnchantType<LivingEntity>("Revenge", 3, "durationBase", "durationMultiplier",
                "amplifierBase", "amplifierMultiplier") {
            {
                // Runs before the holder dies, and the data is the killer resolved by
                // EnchantUtil.getAttacker from the damager.
                DefaultTriggers.PRE_DEATH_TRIGGER.registerEnchant(this,
                        event -> EnchantUtil.getAttacker(event.getDamager()), EnchantBinding.ACTIVE_ITEMS);
                applicableTypes.add("ARMOR");
                enchantmentChance = 20;
                classification = "Secondary";
                description = "When the user dies, the killer is blinded, slowed, and poisoned.";
                usage = "Occurs on death.";
            }

            int durationBase = 3;
            int durationMultiplier = 5;
            float amplifierBase = 0.0f;
            float amplifierMultiplier = 0.4f;

            @Override
            protected void onEnchantTrigger(LivingEntity enchantHolder, LivingEntity data, int level, ItemStack enchantedItem) {
                // Durations are seconds times 20 ticks. Level 3 gives 3 + 15 = 18 s, 360 ticks,
                // and amplifier (int)1.2 = 1, effect level II. Levels 1 and 2 give amplifier 0.
                int duration = durationBase + level * durationMultiplier;
                int amplifier = (int)(amplifierBase + level * amplifierMultiplier);
                data.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, duration * 20, amplifier));
                data.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, duration * 20, amplifier));
                data.addPotionEffect(new PotionEffect(PotionEffectType.POISON, duration * 20, amplifier));
            }
        });

        metricEnchantList.add(new EnchantType<LivingEntity>("Bloodlust", 3, "durationBase", "durationMultiplier",
                "amplifierBase", "amplifierMultiplier", "playerKillMultiplier") {
            {
                DefaultTriggers.PRE_KILL_TRIGGER.registerEnchant(this,
                        event -> (LivingEntity)event.getEntity(), EnchantBinding.ACTIVE_ITEMS);
                applicableTypes.add("ARMOR");
                enchantmentChance = 20;
                classification = "Secondary";
                description = "When a user kill an enemy, the user gain slight regeneration, speed, and strength.";
                usage = "Occurs on kill.";
            }

            int durationBase = 3;
            int durationMultiplier = 2;
            float amplifierBase = 0.0f;
            float amplifierMultiplier = 0.4f;
            float playerKillMultiplier = 2.5f;

            @Override
            protected void onEnchantTrigger(LivingEntity enchantHolder, LivingEntity data, int level, ItemStack enchantedItem) {
                int duration = durationBase + level * durationMultiplier;
                int amplifier = (int)(amplifierBase + level * amplifierMultiplier);
                // Killing a player scales both values with *=, which truncates back to int. Level
                // 3 goes from 9 s and amplifier 1 to 22 s and 2; level 1 goes from 5 s and 0 to 12
                // s and 0.
                if (data instanceof Player) {
                    duration *= playerKillMultiplier;
                    amplifier *= playerKillMultiplier;
                }
                enchantHolder.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, duration * 20, amplifier));
                enchantHolder.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, duration * 20, amplifier));
                enchantHolder.addPotionEffect(new PotionEffect(PotionEffectType.INCREASE_DAMAGE, duration * 20, amplifier));
            }
        });

        // Maximum level 3, update rate 60.
        metricEnchantList.add(new SwitchableUpdatingEnchantType<Object>("Final-Stand", 3, 60L, "durationBase", "durationMultiplier",
                "amplifierBase", "amplifierMultiplier", "minHealthToActivate") {
            int durationBase = 3;
            int durationMultiplier = 2;
            float amplifierBase = 0.0f;
            float amplifierMultiplier = 0.4f;
            float minHealthToActivate = 6.0f;

            {
                // The enable check reads minHealthToActivate on each call and passes only while
                // the holder has that much health or less, 6 by default.
                DefaultTriggers.TAKE_DAMAGE_FROM_ATTACKER_TRIGGER.registerEnchant(this,
                        event -> new SwitchableEnchantType.EnchantTriggerData<>((entity, item) -> entity.getHealth() <= minHealthToActivate, true, null),
                        EnchantBinding.ACTIVE_ITEMS);
                applicableTypes.add("ARMOR");
                enchantmentChance = 10;
                classification = "Secondary";
                description = "When close to death, the user gains strength and resistance.";
                usage = "Activates when the player is low on health.";
            }

            @Override
            protected void onEnchantExecuteCycle(LivingEntity enchantHolder, Object data, int level, ItemStack enchantedItem, PersistentData persistentData) {
                // Each cycle reapplies both effects. Level 1 lasts 5 s (100 ticks) with amplifier
                // (int)0.4 = 0, and level 3 gives 9 s with amplifier 1.
                int duration = durationBase + level * durationMultiplier;
                int amplifier = (int)(amplifierBase + level * amplifierMultiplier);
                enchantHolder.addPotionEffect(new PotionEffect(PotionEffectType.INCREASE_DAMAGE, duration * 20, amplifier));
                enchantHolder.addPotionEffect(new PotionEffect(PotionEffectType.DAMAGE_RESISTANCE, duration * 20, amplifier));
            }
        });

        metricEnchantList.add(new EnchantType<LivingEntity>("Cowardice", 3, "durationBase", "durationMultiplier",
                "amplifierBase", "amplifierMultiplier", "hitCountMultiplier", "minUnansweredHits") {
            {
                DefaultTriggers.TAKE_DAMAGE_FROM_ATTACKER_TRIGGER.registerEnchant(this,
                        event -> EnchantUtil.getAttacker(event.getDamager()), EnchantBinding.ACTIVE_ITEMS);
                applicableTypes.add("ARMOR");
                enchantmentChance = 5;
                classification = "Secondary";
                description = "For every hit from an enemy the user takes without the user attempting retaliation, " +
                        "the enemy is granted additional levels of slowness.";
                usage = "Occurs when the user is hit, provided the user does not attempt an attack.";
                Bukkit.getPluginManager().registerEvents(new Listener() {
                    // An attack by the user, even a cancelled one, answers that enemy's hits, so
                    // their count starts again. The MELTING probes of canAttack are no attacks.
                    @EventHandler(priority = EventPriority.MONITOR)
                    public void onRetaliate(EntityDamageByEntityEvent event) {
                        LivingEntity user = EnchantUtil.getAttacker(event.getDamager());
                        if (user != null && event.getCause() != EntityDamageEvent.DamageCause.MELTING
                                && cowardToEffectedMap.containsKey(user.getUniqueId())) {
                            cowardToEffectedMap.get(user.getUniqueId()).remove(event.getEntity().getUniqueId());
                        }
                    }
                }, CustomEnchantsMain.get());
            }

            int durationBase = 3;
            int durationMultiplier = 5;
            float amplifierBase = 0.0f;
            float amplifierMultiplier = 0.4f;
            float hitCountMultiplier = 0.34f;

            int minUnansweredHits = 3;

            // Per holder, the unanswered hit count for each attacker. The retaliation listener
            // above is what clears an entry; otherwise counts keep growing.
            Map<UUID, Map<UUID, Wrapper<Integer>>> cowardToEffectedMap = new HashMap<>();

            @Override
            protected void onEnchantTrigger(LivingEntity enchantHolder, LivingEntity data, int level, ItemStack enchantedItem) {
                // Counts are kept per holder and attacker, so hits from different enemies are
                // tallied separately. With the default minimum, slowness starts on the third
                // unanswered hit.
                Map<UUID, Wrapper<Integer>> hitMap = cowardToEffectedMap.computeIfAbsent(enchantHolder.getUniqueId(), k -> new HashMap<>());
                Wrapper<Integer> hitCount = hitMap.computeIfAbsent(data.getUniqueId(), k -> new Wrapper<>(0));
                hitCount.obj++;
                if (hitCount.obj >= minUnansweredHits) {
                    // Level 1 gives (int)(0.34 * 8) = 2 s. Level 3 gives (int)(0.34 * 18) = 6 s
                    // and, on the third hit, an amplifier of (int)(0.34 * 3 * 1.2) = 1, which
                    // grows with each further hit.
                    int duration = (int)(hitCountMultiplier * (durationBase + level * durationMultiplier));
                    int amplifier = (int)(hitCountMultiplier * hitCount.obj * (amplifierBase + level * amplifierMultiplier));
                    data.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, duration * 20, amplifier));
                }
            }
        });

        // The predicate accepts a sneak toggle only when the player starts sneaking with a
        // velocity of exactly zero.
        metricEnchantList.add(new ChargedSwitchableEnchantType<PlayerToggleSneakEvent>("Immobility", 3, 100, 100,
                event -> event.isSneaking() && event.getPlayer().getVelocity().length() == 0,
                "resistanceAmplifierBase", "resistanceAmplifierMultiplier") {
            {
                DefaultTriggers.SNEAK_TOGGLE_TRIGGER.registerEnchant(this,
                        event -> new SwitchableEnchantType.EnchantTriggerData<>((entity, item) -> true, true, event), EnchantBinding.ACTIVE_ITEMS);
                applicableTypes.add("CHESTPLATE");
                enchantmentChance = 2;
                classification = "Primary";
                description = "When immobile, user gains extreme resistance, but becomes unable to move.";
                usage = "Hold SNEAK to charge and activate (cannot be moving); release SNEAK to deactivate.";
            }

            int resistanceAmplifierBase = 2;
            float resistanceAmplifierMultiplier = 0.8f;

            @Override
            protected void toggleOn(LivingEntity enchantHolder, Pair<BiFunction<LivingEntity, ItemStack, Boolean>, PlayerToggleSneakEvent> data, int level, ItemStack enchantedItem) {
                // Resistance amplifier is (int)(2 + 0.8 * level): 2 at level 1, 4 at level 3. Both
                // effects last 100000 ticks, about 83 minutes, so they stay until toggleOff
                // removes them. Slowness at amplifier 100000 stops walking.
                enchantHolder.addPotionEffect(new PotionEffect(PotionEffectType.DAMAGE_RESISTANCE, 100000,
                        (int)(resistanceAmplifierBase + level * resistanceAmplifierMultiplier)));
                enchantHolder.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 100000, 100000));
            }

            @Override
            protected void toggleOff(LivingEntity entity, ItemStack enchantItem) {
                // Removes both effect types outright, including any resistance or slowness the
                // entity had from other sources.
                entity.removePotionEffect(PotionEffectType.DAMAGE_RESISTANCE);
                entity.removePotionEffect(PotionEffectType.SLOW);
            }
        });

        // Single level. The predicate accepts sneak presses only, not releases.
        metricEnchantList.add(new ChargedSwitchableEnchantType<PlayerToggleSneakEvent>("Trickster", 1, 20, 20,
                PlayerToggleSneakEvent::isSneaking, "range") {
            {
                DefaultTriggers.SNEAK_TOGGLE_TRIGGER.registerEnchant(this,
                        event -> new SwitchableEnchantType.EnchantTriggerData<>((entity, item) -> true, true, event), EnchantBinding.MAIN_HAND);
                applicableTypes.add("WEAPON");
                enchantmentChance = 1;
                classification = "Primary";
                description = "Charge, then right click a nearby enemy to swap locations.";
                usage = "Press SNEAK to charge; right click entity to activate once charged.";
                // Kept because inside the Listener, this refers to the listener.
                EnchantType<?> thisType = this;
                Bukkit.getPluginManager().registerEvents(new Listener() {
                    @EventHandler
                    public void onInteract(PlayerInteractEvent event) {
                        // A ready holder interacting with the enchanted item in the main hand
                        // swaps places with the first living entity it can see within range, in
                        // getNearbyEntities order rather than by distance. Readiness is then
                        // cleared.
                        if (EnchantHandler.hasEnchant(event.getPlayer().getInventory().getItemInMainHand(), thisType)
                        && readyUsers.contains(event.getPlayer().getUniqueId())) {
                            for (Entity entity : event.getPlayer().getNearbyEntities(range, range, range)) {
                                if (entity instanceof LivingEntity && event.getPlayer().hasLineOfSight(entity)) {
                                    // Saved before the first teleport, since afterwards the player
                                    // already stands at the target.
                                    Location playerLoc = event.getPlayer().getLocation();
                                    event.getPlayer().teleport(entity.getLocation());
                                    entity.teleport(playerLoc);
                                    readyUsers.remove(event.getPlayer().getUniqueId());
                                    return;
                                }
                            }
                        }
                    }
                }, CustomEnchantsMain.get());
            }

            // Half-size in blocks of the search box around the player.
            int range = 10;

            // UUIDs of holders whose charge completed. toggleOn adds them, and toggleOff or a swap
            // removes them.
            private List<UUID> readyUsers = new ArrayList<>();

            @Override
            protected void toggleOn(LivingEntity enchantHolder, Pair<BiFunction<LivingEntity, ItemStack, Boolean>, PlayerToggleSneakEvent> data, int level, ItemStack enchantedItem) {
                readyUsers.add(enchantHolder.getUniqueId());
            }

            @Override
            protected void toggleOff(LivingEntity entity, ItemStack enchantItem) {
                readyUsers.remove(entity.getUniqueId());
            }
        });

        metricEnchantList.add(new EnchantType<EntityDamageEvent>("Aeriel-Takedown", 1) {
            {
                // Runs on fall damage to the holder, with the damage event as data.
                DefaultTriggers.TAKE_DAMAGE_TRIGGER(EntityDamageEvent.DamageCause.FALL)
                        .registerEnchant(this, EnchantBinding.ARMOR);
                applicableTypes.add("ARMOR");
                enchantmentChance = 8;
                classification = "Secondary";
                description = "When the user falls on an enemy, the user's fall damage is transferred to the user.";
                usage = "Land on an enemy from a distance.";
            }

            @Override
            protected void onEnchantTrigger(LivingEntity enchantHolder, EntityDamageEvent data, int level, ItemStack enchantedItem) {
                Entity transfer = null;
                // Takes the first living entity within 1 block that canAttack allows, in
                // getNearbyEntities order.
                for (Entity entity : enchantHolder.getNearbyEntities(1, 1, 1)) {
                    if (entity instanceof LivingEntity && EnchantUtil.canAttack(enchantHolder, entity)) {
                        transfer = entity;
                        break;
                    }
                }
                // The victim is given the holder's fall distance, the holder bounces up at Y
                // velocity 0.8, and the holder's fall damage event is cancelled.
                if (transfer != null) {
                    float fallDistance = enchantHolder.getFallDistance();
                    transfer.setFallDistance(fallDistance);
                    enchantHolder.setVelocity(enchantHolder.getVelocity().setY(0.8f));
                    data.setCancelled(true);
                }
            }
        });
    }

    /**
     * Always throws, so the class cannot be instantiated, even through reflection.
     */
    private StandardEnchantTypes() throws IllegalAccessException {
        throw new IllegalAccessException();
    }
}
