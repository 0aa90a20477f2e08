/*
 * Each binding wraps a function from an entity's EntityEquipment to the array of stacks that
 * enchants should inspect, and the static constants cover the usual slot sets. getItemsHere looks
 * up the entity's equipment on each call and applies the function to it. UNRESTRICTED instead
 * overrides getItemsHere and reads the inventory directly. Stacks come straight from the equipment
 * getters and are not filtered here for empty slots.
 */
package calberex.minecraft.cenchants.handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;

/**
 * The EnchantBinding represents the location of the ItemStacks that enchants will care about
 * when evaluating events.
 */
public class EnchantBinding {

    public static final EnchantBinding HANDS = new EnchantBinding(entityEquipment -> new ItemStack[]{entityEquipment.getItemInMainHand(), entityEquipment.getItemInOffHand()});
    public static final EnchantBinding MAIN_HAND = new EnchantBinding(entityEquipment -> new ItemStack[]{entityEquipment.getItemInMainHand()});
    public static final EnchantBinding OFF_HAND = new EnchantBinding(entityEquipment -> new ItemStack[]{entityEquipment.getItemInOffHand()});
    public static final EnchantBinding HELMET = new EnchantBinding(entityEquipment -> new ItemStack[]{entityEquipment.getHelmet()});
    public static final EnchantBinding CHESTPLATE = new EnchantBinding(entityEquipment -> new ItemStack[]{entityEquipment.getChestplate()});
    public static final EnchantBinding LEGGINGS = new EnchantBinding(entityEquipment -> new ItemStack[]{entityEquipment.getLeggings()});
    public static final EnchantBinding BOOTS = new EnchantBinding(entityEquipment -> new ItemStack[]{entityEquipment.getBoots()});
    /**
     * Armor comes back in the order Bukkit's getArmorContents returns it, boots first and helmet
     * last.
     */
    public static final EnchantBinding ARMOR = new EnchantBinding(EntityEquipment::getArmorContents);
    /**
     * Six entries: main hand, off hand, then helmet down to boots.
     */
    public static final EnchantBinding ACTIVE_ITEMS = new EnchantBinding(entityEquipment -> new ItemStack[]{entityEquipment.getItemInMainHand(), entityEquipment.getItemInOffHand(), entityEquipment.getHelmet(), entityEquipment.getChestplate(), entityEquipment.getLeggings(), entityEquipment.getBoots()});
    /**
     * The weapon is chosen by EnchantUtil.getProjectileWeapon, the same selection that onLaunch
     * records for a projectile.
     */
    public static final EnchantBinding PRIMARY_PROJECTILE_WEAPON = new EnchantBinding(equipment -> new ItemStack[]{EnchantUtil.getProjectileWeapon(equipment)});
    /**
     * Has no function and overrides getItemsHere instead. For humans it gives the whole inventory,
     * which holds the armor and both hands; for others the armor and both hands.
     */
    public static final EnchantBinding UNRESTRICTED = new EnchantBinding(null) {
        @Override
        public ItemStack[] getItemsHere(LivingEntity entity) {
            // The list is only filled for non-human entities; humans return before it is used.
            List<ItemStack> items = new ArrayList<>();
            if (entity instanceof HumanEntity) {
                // Returns the inventory's contents array directly, so any human gets every slot,
                // including empty ones.
                return ((HumanEntity) entity).getInventory().getContents();
            }
            Collections.addAll(items, entity.getEquipment().getArmorContents());
            items.add(entity.getEquipment().getItemInMainHand());
            items.add(entity.getEquipment().getItemInOffHand());
            return items.toArray(new ItemStack[0]);
        }
    };

    /**
     * Null only in UNRESTRICTED, which never reaches the base getItemsHere because it overrides
     * that method.
     */
    private Function<EntityEquipment, ItemStack[]> entSup;

    public EnchantBinding(Function<EntityEquipment, ItemStack[]> entSup) {
        this.entSup = entSup;
    }

    /**
     * Returns the main-hand stack if its material matches, otherwise the off-hand stack if that
     * matches, otherwise null. When both hands match, the main hand wins.
     */
    private static ItemStack getItemInHands(EntityEquipment equip, Material type) {
        return equip.getItemInMainHand() != null && equip.getItemInMainHand().getType() == type ? equip.getItemInMainHand() :
                equip.getItemInOffHand() != null && equip.getItemInOffHand().getType() == type ? equip.getItemInOffHand() :
                        null;
    }

    /**
     * The equipment is fetched on every call, so the result reflects the slots at that moment
     * rather than at construction.
     */
    public ItemStack[] getItemsHere(LivingEntity entity) {
        return entSup.apply(entity.getEquipment());
    }
}
