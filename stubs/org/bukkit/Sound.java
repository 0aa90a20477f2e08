// Stand-in for the Bukkit API (not served by any registry); 1.12-era names.
package org.bukkit;

public enum Sound {
    BLOCK_CLOTH_STEP, BLOCK_ENCHANTMENT_TABLE_USE, ENTITY_BLAZE_SHOOT, ENTITY_CREEPER_PRIMED,
    ENTITY_ENDERDRAGON_FIREBALL_EXPLODE, ENTITY_ITEM_BREAK
}
