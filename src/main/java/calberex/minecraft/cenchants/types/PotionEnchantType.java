/*
 * Armor enchant that keeps a potion effect on its wearer while its ambient effect is active. The
 * add hook applies a long effect whose amplifier scales with the level, and the remove hook strips
 * that effect type again.
 */
package calberex.minecraft.cenchants.types;

import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import calberex.minecraft.cenchants.base.AmbientArmorEnchant;
import calberex.minecraft.cenchants.handler.EnchantUtil;

public class PotionEnchantType extends AmbientArmorEnchant {
	private final PotionEffectType type;
	private int amplifierBase = 0;
	private int amplifierMultiplier = 1;
	public PotionEnchantType(String name, int maxLevel, PotionEffectType type, String... vars) {
		super("Potion-"+name, maxLevel, vars);
		this.type = type;
		applicableTypes.add("ARMOR");
		
		getConfigVariables().add("amplifierBase");
		getConfigVariables().add("amplifierMultiplier");
		
		classification = "Potion";
		enchantmentChance = 8;
		
		description = "Gives the wearer of this armor the potion effect: "+type.getName()+". ";
		usage = "(Ambient)";
	}
	public static PotionEnchantType createAmbientPotionEnch(PotionEffectType type){
		return new PotionEnchantType(EnchantUtil.capitalize(type.getName()), 3, type);
	}
	
	@Override
	protected void onAmbientEffectAdd(LivingEntity enchantHolder, int level) {
		// With the default fields, level 2 gives amplifier 0+2*1-1=1, which is strength II, for
		// 100000 ticks. Both flags are false, so the effect is not ambient and shows no particles.
		enchantHolder.addPotionEffect(new PotionEffect(type, 100000, amplifierBase + level*amplifierMultiplier - 1, false, false));
	}
	@Override
	protected void onAmbientEffectRemove(LivingEntity enchantHolder) {
		// This removes any effect of this type, whatever gave it.
		enchantHolder.removePotionEffect(type);
	}
}
