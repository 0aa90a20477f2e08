// Stand-in for the Bukkit API (not served by any registry).
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND
}
