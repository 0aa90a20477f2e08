// Stand-in for the Bukkit API (not served by any registry).
package org.bukkit;

public enum Particle {
    BLOCK_CRACK, EXPLOSION_HUGE, EXPLOSION_LARGE, EXPLOSION_NORMAL, FLAME
}
