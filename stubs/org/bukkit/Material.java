// Stand-in for the Bukkit API (not served by any registry): 1.12-era material names. Blocks that
// entities stand on and that walls are made of are solid; items, air, fire and signs are not.
package org.bukkit;

public enum Material {
    AIR(false), STONE(true), DIRT(true), GRASS(true), COBBLESTONE(true), LOG(true), LEAVES(true), TNT(true),
    IRON_ORE(true), GOLD_ORE(true), EMERALD_BLOCK(true), ENCHANTMENT_TABLE(true), FIRE(false), SIGN(false),
    STAINED_GLASS_PANE(true), IRON_INGOT(false), GOLD_INGOT(false), BOOK(false), ENCHANTED_BOOK(false),
    BOW(false), ARROW(false), SHIELD(false), FISHING_ROD(false), EGG(false), SNOW_BALL(false), SPLASH_POTION(false),
    WOOD_SWORD(false), GOLD_SWORD(false), STONE_SWORD(false), IRON_SWORD(false), DIAMOND_SWORD(false),
    WOOD_AXE(false), GOLD_AXE(false), STONE_AXE(false), IRON_AXE(false), DIAMOND_AXE(false),
    WOOD_PICKAXE(false), GOLD_PICKAXE(false), STONE_PICKAXE(false), IRON_PICKAXE(false), DIAMOND_PICKAXE(false),
    WOOD_SHOVEL(false), GOLD_SHOVEL(false), STONE_SHOVEL(false), IRON_SHOVEL(false), DIAMOND_SHOVEL(false),
    WOOD_HOE(false), GOLD_HOE(false), STONE_HOE(false), IRON_HOE(false), DIAMOND_HOE(false),
    LEATHER_HELMET(false), GOLD_HELMET(false), CHAINMAIL_HELMET(false), IRON_HELMET(false), DIAMOND_HELMET(false),
    LEATHER_CHESTPLATE(false), GOLD_CHESTPLATE(false), CHAINMAIL_CHESTPLATE(false), IRON_CHESTPLATE(false), DIAMOND_CHESTPLATE(false),
    LEATHER_LEGGINGS(false), GOLD_LEGGINGS(false), CHAINMAIL_LEGGINGS(false), IRON_LEGGINGS(false), DIAMOND_LEGGINGS(false),
    LEATHER_BOOTS(false), GOLD_BOOTS(false), CHAINMAIL_BOOTS(false), IRON_BOOTS(false), DIAMOND_BOOTS(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }

    /** Uses a tool or bow can take, by the tier its name starts with; 0 for everything else. */
    public short getMaxDurability() {
        if (this == BOW)
            return 384;
        if (!name().matches(".*_(SWORD|AXE|PICKAXE|SHOVEL|HOE)"))
            return 0;
        return (short) (name().startsWith("WOOD") ? 59 : name().startsWith("GOLD") ? 32 : name().startsWith("STONE") ? 131
                : name().startsWith("IRON") ? 250 : 1561);
    }
}
