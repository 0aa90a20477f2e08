// Stand-in for the Bukkit API (not served by any registry).
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_LUCK, GENERIC_MAX_HEALTH
}
