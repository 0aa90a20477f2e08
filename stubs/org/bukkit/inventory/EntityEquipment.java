// Stand-in for the Bukkit API (not served by any registry): what a living entity wears and holds.
package org.bukkit.inventory;

/**
 * Bukkit's EntityEquipment is an interface; this stub is a class that keeps each piece in its own
 * field, null until set, and PlayerInventory overrides its methods to use its slots.
 */
public class EntityEquipment {
    private ItemStack mainHand, offHand, helmet, chestplate, leggings, boots;

    public ItemStack getItemInMainHand() {
        return mainHand;
    }

    public void setItemInMainHand(ItemStack item) {
        mainHand = item;
    }

    public ItemStack getItemInOffHand() {
        return offHand;
    }

    public ItemStack getHelmet() {
        return helmet;
    }

    public void setHelmet(ItemStack helmet) {
        this.helmet = helmet;
    }

    public ItemStack getChestplate() {
        return chestplate;
    }

    public void setChestplate(ItemStack chestplate) {
        this.chestplate = chestplate;
    }

    public ItemStack getLeggings() {
        return leggings;
    }

    public void setLeggings(ItemStack leggings) {
        this.leggings = leggings;
    }

    public ItemStack getBoots() {
        return boots;
    }

    public void setBoots(ItemStack boots) {
        this.boots = boots;
    }

    /** Boots, leggings, chestplate, helmet. */
    public ItemStack[] getArmorContents() {
        return new ItemStack[]{getBoots(), getLeggings(), getChestplate(), getHelmet()};
    }
}
