// Stand-in for the Bukkit API (not served by any registry): an effect with duration and amplifier.
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;
    private final int duration, amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    /**
     * ambient is dropped; Bukkit keeps it for isAmbient.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient) {
        this(type, duration, amplifier);
    }

    /**
     * ambient and particles are dropped; Bukkit keeps both.
     */
    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this(type, duration, amplifier);
    }

    public PotionEffectType getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + " " + amplifier + " (" + duration + " ticks)";
    }
}
