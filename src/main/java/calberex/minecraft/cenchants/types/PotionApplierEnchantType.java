/*
 * Weapon enchant that gives any living entity its holder hits a potion effect scaled by the
 * enchant's level. The constructor hooks it to the attack trigger for the main hand, and each hit
 * runs onEnchantTrigger, which adds the effect only if the holder may harm that target with magic
 * damage.
 */
package calberex.minecraft.cenchants.types;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

import calberex.minecraft.cenchants.base.EnchantType;
import calberex.minecraft.cenchants.handler.DefaultTriggers;
import calberex.minecraft.cenchants.handler.EnchantBinding;
import calberex.minecraft.cenchants.handler.EnchantUtil;

public class PotionApplierEnchantType extends EnchantType<LivingEntity> {
	private final PotionEffectType type;
	private float durationMultiplier = 2.0f;
	private float durationBase = 3.0f;
	private int amplifierBase = 0;
	private int amplifierMultiplier = 1;
	public PotionApplierEnchantType(String name, int maxLevel, PotionEffectType type, String... vars) {
		super("Applier-"+name, maxLevel, vars);
		this.type = type;
		applicableTypes.add("WEAPON");
		
		getConfigVariables().add("durationBase");
		getConfigVariables().add("durationMultiplier");
		getConfigVariables().add("amplifierBase");
		getConfigVariables().add("amplifierMultiplier");
		
		classification = "Potion";
		enchantmentChance = 8;
		// The trigger event's entity, the one that was hit, is cast to LivingEntity and passed in
		// as the data argument.
		DefaultTriggers.ATTACK_TRIGGER.registerEnchant(this, (d)->(LivingEntity)d.getEntity(), EnchantBinding.MAIN_HAND);
		
		description = "Any players attacked by this weapon will be given the potion effect: "+type.getName()+". ";
		usage = "(Ambient)";
	}
	public static PotionApplierEnchantType createPotionApplierEnch(PotionEffectType type){
		return new PotionApplierEnchantType(EnchantUtil.capitalize(type.getName()), 3,type);
	}
	@Override
	protected void onEnchantTrigger(LivingEntity enchantHolder, LivingEntity data, int level, ItemStack itemUsed) {
		// The enchant stays switched off while the magic-damage check runs and the effect is
		// added, and is switched back on afterwards.
		setEnabled(false);
		if(EnchantUtil.canAttack(enchantHolder, data, EntityDamageEvent.DamageCause.MAGIC))
			data.addPotionEffect(new PotionEffect(type, (int) (20*(durationBase + level*durationMultiplier)), amplifierBase + level*amplifierMultiplier - 1, true));
		setEnabled(true);
	}
}
