// Stand-in for the Bukkit API (not served by any registry): a player's 36 storage slots, then the
// armour (36 boots, 37 leggings, 38 chestplate, 39 helmet) and the off hand (40). An empty main
// hand reads as an AIR stack.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    /**
     * Never changes from 0 in this stub, so the main hand is always slot 0, unlike Bukkit, which
     * follows the hotbar slot the player has selected.
     */
    private int heldItemSlot;
    private final EntityEquipment equipment = new EntityEquipment() {
        @Override
        public ItemStack getItemInMainHand() {
            ItemStack item = getItem(heldItemSlot);
            return item != null ? item : new ItemStack(Material.AIR);
        }

        @Override
        public void setItemInMainHand(ItemStack item) {
            setItem(heldItemSlot, item);
        }

        @Override
        public ItemStack getItemInOffHand() {
            // The off hand has only a getter here; setting it goes through setItem(40, ...).
            return getItem(40);
        }

        @Override
        public ItemStack getBoots() {
            return getItem(36);
        }

        @Override
        public void setBoots(ItemStack item) {
            setItem(36, item);
        }

        @Override
        public ItemStack getLeggings() {
            return getItem(37);
        }

        @Override
        public void setLeggings(ItemStack item) {
            setItem(37, item);
        }

        @Override
        public ItemStack getChestplate() {
            return getItem(38);
        }

        @Override
        public void setChestplate(ItemStack item) {
            setItem(38, item);
        }

        @Override
        public ItemStack getHelmet() {
            return getItem(39);
        }

        @Override
        public void setHelmet(ItemStack item) {
            setItem(39, item);
        }
    };

    public PlayerInventory() {
        super(41, "Inventory");
    }

    @Override
    protected int getStorageSize() {
        return 36;
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    public ItemStack getItemInMainHand() {
        return equipment.getItemInMainHand();
    }

    public void setItemInMainHand(ItemStack item) {
        equipment.setItemInMainHand(item);
    }

    public ItemStack getHelmet() {
        return equipment.getHelmet();
    }

    public ItemStack getChestplate() {
        return equipment.getChestplate();
    }

    public ItemStack getLeggings() {
        return equipment.getLeggings();
    }

    public ItemStack getBoots() {
        return equipment.getBoots();
    }
}
