// Stand-in for the Bukkit API (not served by any registry).
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, RIGHT, SHIFT_LEFT, SHIFT_RIGHT, DROP, CONTROL_DROP
}
