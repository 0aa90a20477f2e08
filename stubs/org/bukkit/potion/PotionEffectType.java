// Stand-in for the Bukkit API (not served by any registry): a kind of potion effect.
package org.bukkit.potion;

/**
 * Only these thirteen types exist, with no lookup by name and no list of all types, as Bukkit's
 * PotionEffectType offers.
 */
public class PotionEffectType {
    public static final PotionEffectType SPEED = new PotionEffectType("SPEED");
    public static final PotionEffectType FAST_DIGGING = new PotionEffectType("FAST_DIGGING");
    public static final PotionEffectType JUMP = new PotionEffectType("JUMP");
    public static final PotionEffectType REGENERATION = new PotionEffectType("REGENERATION");
    public static final PotionEffectType NIGHT_VISION = new PotionEffectType("NIGHT_VISION");
    public static final PotionEffectType HEALTH_BOOST = new PotionEffectType("HEALTH_BOOST");
    public static final PotionEffectType SATURATION = new PotionEffectType("SATURATION");
    public static final PotionEffectType LUCK = new PotionEffectType("LUCK");
    public static final PotionEffectType GLOWING = new PotionEffectType("GLOWING");
    public static final PotionEffectType POISON = new PotionEffectType("POISON");
    public static final PotionEffectType WEAKNESS = new PotionEffectType("WEAKNESS");
    public static final PotionEffectType HUNGER = new PotionEffectType("HUNGER");
    public static final PotionEffectType UNLUCK = new PotionEffectType("UNLUCK");
    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
