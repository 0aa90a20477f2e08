package calberex.minecraft.cenchants.base;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

import calberex.minecraft.cenchants.CustomEnchantsMain;
import calberex.minecraft.cenchants.event.EnchantUseEvent;

/**
 * A basic instance of an enchant type.
 * 
 * <p>All custom enchantment types must subclass this class. In addition, registering enchantments is somewhat complex.
 * To see exactly what steps must be taken, it is recommended that you see the documentation for
 * the provided enchant types such as {@link SimpleEnchantType}.</p>
 * 
 * <p>Note that enchantments are identified by their names. For instance, if two enchantments use the same name,
 * but have two different behaviors/etc, you may not use the mixin enchanter to handle both at once.
 * You can use the reference in {@link calberex.minecraft.cenchants.CustomEnchantsMain#enchantMap} to access the enchants.</p>
 * 
 * <p>For what this is capable of, see {@link calberex.minecraft.cenchants.cfg.EnchantConfig}.</p>
 * 
 * @param <DataType> the type of data (besides a triggering entity and the item) that needs to be passed to
 *                   execute the enchant
 */
public abstract class EnchantType<DataType> {
    /**
     * Enchants are identified by this name, and it is the key in enchantMap.
     */
    private final String name;
    private List<String> vars = new ArrayList<>();
    private List<String> applicableMaterials = new ArrayList<>();
    
    /**
     * Configured with the chance (from 0 to 100) that the enchant is placed on an item when it is added to a
     * villager's trades and also if a mob's items are enchanted.
     */
    protected int enchantmentChance;
    
    /**
     * The types of items (including generic "ARMOR" or "WEAPON" types, or any other generic type specified
     * in {@link EnchantType#loadConfigurationValues(ConfigurationSection, String)} which the enchantment is
     * applicable to.
     */
    protected List<String> applicableTypes = new ArrayList<>();
    protected String description = "No description provided.";
    protected String usage = "No usage provided.";
    
    /**
     * The enchantment classifications (currently "helmet", "chestplate", "leggings", "boots", "weapon", "tool"/"mining", "trivial", "natural", "supernatural")
     */
    protected String classification;
    private boolean enabled = true;
    private int maxLevel;
    
    /**
     * Creates a new EnchantType that is automatically registered in the {@link calberex.minecraft.cenchants.CustomEnchantsMain#enchantMap}.
     * 
     * @param name The name of the enchantment type.
     * @param maxLevel The maximum level of the enchantment type.
     * @param vars Know that every enchant type will support the "enabled" configuration option.
     */
    public EnchantType(String name, int maxLevel, String... vars) {
        // Constructor variables come first, then the defaults. Each entry must be the name of a
        // field on this class or a superclass.
        Collections.addAll(this.vars, vars);
        this.vars.add("enabled");
        this.vars.add("enchantmentChance");
        this.vars.add("maxLevel");
        this.vars.add("applicableTypes");
        this.vars.add("classification");
        
        this.name = name;
        this.maxLevel = maxLevel;
        // This registers a reference to the instance before any subclass constructor body has run.
        CustomEnchantsMain.enchantMap.put(name, this);
    }
    
    /**
     * If this enchantment is "enabled", its enchant will be executed, unless cancelled by an {@link calberex.minecraft.cenchants.event.EnchantUseEvent}.
     * 
     * @param enchantHolder The {@link LivingEntity} possessing the enchant.
     * @param data The unique data that will be used to handle the trigger.
     * @param level The level of the enchant.
     * @param enchantedItem The item which holds the enchant.
     */
    public void triggerEnchantment(LivingEntity enchantHolder, DataType data, int level, ItemStack enchantedItem) {
        // A disabled enchant fires no EnchantUseEvent at all.
        if (enabled) {
            EnchantUseEvent<DataType> event = new EnchantUseEvent<>(enchantHolder, this, data, level, enchantedItem);
            Bukkit.getPluginManager().callEvent(event);
            
            if (!event.isCancelled()) {
                // The level is capped at the current maxLevel, so level 5 with maxLevel 3 runs at
                // 3. Because maxLevel is read on each trigger, a reloaded config takes effect
                // immediately.
                onEnchantTrigger(enchantHolder, data, Math.min(maxLevel, level), enchantedItem);
            }
        }
    }
    
    /**
     * This is invoked when {@link EnchantType#triggerEnchantment(LivingEntity, Object, int, ItemStack) triggerEnchantment} is called.
     * 
     * @param enchantHolder The {@link LivingEntity} possessing the enchant.
     * @param data The unique data that will be used to handle the trigger.
     * @param level The level of the enchant.
     * @param enchantedItem The item which holds the enchant.
     */
    protected abstract void onEnchantTrigger(LivingEntity enchantHolder, DataType data, int level, ItemStack enchantedItem);
    
    public String getName() {
        return name;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public int getMaxLevel() {
        return maxLevel;
    }
    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }
    public List<String> getApplicableMaterials() {
        return applicableMaterials;
    }
    public int getEnchantmentChance() {
        return enchantmentChance;
    }
    
    /**
     * @param enchantmentChance The chance that this enchant type is applied to an item that can support it.
     *                        (must be from 0 to 100)
     */
    public void setEnchantmentChance(int enchantmentChance) {
        this.enchantmentChance = enchantmentChance;
    }
    
    public String getClassification() {
        return classification;
    }
    public String getDescription() {
        return description;
    }
    public String getUsage() {
        return usage;
    }
    
    
    /**
     * Returns true if any of the string classes is equal to the enchantment's classification.
     * 
     * @param classes The classifications to check.
     * @return whether or not one of the classifications matches
     */
    public boolean hasClassifications(String... classes) {
        for (String clss : classes) {
            // A null classification on either side never matches.
            if (clss != null && clss.equals(classification)) {
                return true;
            }
        }
        return false;
    }
    
    public boolean hasSameClassifications(EnchantType<?> type) {
        return hasClassifications(type.classification);
    }
    
    /**
     * Returns whether or not this enchantment is applicable on the given type.
     * 
     * @param type The material representing the type of item to check.
     * @return whether or not the enchantment is applicable to the material
     */
    public boolean isApplicable(Material type) {
        // An empty material list means the enchant applies to every material.
        if (applicableMaterials.size() == 0) {
            return true;
        }
        
        for (String applicableType : applicableMaterials) {
            // Materials match by exact, case-sensitive enum name.
            if (applicableType.equals(type.name())) {
                return true;
            }
        }
        
        return false;
    }
    
    public boolean isApplicable(ItemStack item) {
        // A null item is never applicable.
        return item != null ? isApplicable(item.getType()) : false;
    }
    
    /**
     * Configures the EnchantType with the values specified in {@link EnchantType#getConfigVariables()}.
     * 
     * <p>This is also responsible for setting up applicable item types.</p>
     * 
     * @param cfg The {@link ConfigurationSection} that should be used to get config values.
     * @param superPath The base path of the EnchantType's section.
     */
    public void loadConfigurationValues(ConfigurationSection cfg, String superPath) {
        // The section path is superPath plus "." plus the name. A missing section is created so
        // defaults can be written into it.
        ConfigurationSection section = cfg.getConfigurationSection(superPath + "." + this.getName());
        
        if (section == null) {
            section = cfg.createSection(superPath + "." + this.getName());
        }
        
        for (String varPath : this.getConfigVariables()) {
            try {
                // With forceAccess true, FieldUtils also searches superclasses, which is how the
                // default names such as "enabled" are found.
                Field field = FieldUtils.getField(this.getClass(), varPath, true);
                if (field == null) {
                    // An unknown name throws and stops loading the rest of this enchant's
                    // variables.
                    throw new RuntimeException("Error - field \"" + varPath + "\" does not exist; cannot configure enchantment type \"" + this.getName() + "\".");
                } else {
                    field.setAccessible(true);
                }
                
                // A missing key gets the field's current value written as its default. A present
                // key overwrites the field.
                if (!section.contains(varPath)) {
                    saveValue(section, varPath, field.get(this));
                } else {
                    // The loader is chosen from the field's declared type, not from the stored
                    // value.
                    Object val = loadValue(field.getType(), section, varPath);
                    
                    if (val == null) {
                        throw new RuntimeException("No loader exists to handle object of type " + field.getType() + " (enchantType: " + getName() + ", field: " + field.getName() + ").");
                    } else {
                        field.set(this, val);
                    }
                }
            } catch (IllegalAccessException ex) {
                // Access failures are only printed, and the remaining variables are still
                // processed.
                ex.printStackTrace();
            }
        }
        

        // Types expand into material names after the fields are loaded, so configured
        // applicableTypes are used. The list is rebuilt on each load.
        applicableMaterials.clear();
        for (String type : applicableTypes) {
            if (type.equalsIgnoreCase("ARMOR")) {
                Collections.addAll(applicableMaterials, getSubTypeArmor("HELMET"));
                Collections.addAll(applicableMaterials, getSubTypeArmor("CHESTPLATE"));
                Collections.addAll(applicableMaterials, getSubTypeArmor("LEGGINGS"));
                Collections.addAll(applicableMaterials, getSubTypeArmor("BOOTS"));
            } else if (type.equalsIgnoreCase("HELMET")) {
                Collections.addAll(applicableMaterials, getSubTypeArmor("HELMET"));
            } else if (type.equalsIgnoreCase("CHESTPLATE")) {
                Collections.addAll(applicableMaterials, getSubTypeArmor("CHESTPLATE"));
            } else if (type.equalsIgnoreCase("LEGGINGS")) {
                Collections.addAll(applicableMaterials, getSubTypeArmor("LEGGINGS"));
            } else if (type.equalsIgnoreCase("BOOTS")) {
                Collections.addAll(applicableMaterials, getSubTypeArmor("BOOTS"));
            } else if (type.equalsIgnoreCase("WEAPON")) {
                // WEAPON means swords and axes, and TOOL means shovels, pickaxes and axes, so axes
                // belong to both.
                Collections.addAll(applicableMaterials, getSubTypeWeapon("SWORD"));
                Collections.addAll(applicableMaterials, getSubTypeWeapon("AXE"));
            } else if (type.equalsIgnoreCase("SWORD")) {
                Collections.addAll(applicableMaterials, getSubTypeWeapon("SWORD"));
            } else if (type.equalsIgnoreCase("TOOL")) {
                Collections.addAll(applicableMaterials, getSubTypeWeapon("SHOVEL"));
                Collections.addAll(applicableMaterials, getSubTypeWeapon("PICKAXE"));
                Collections.addAll(applicableMaterials, getSubTypeWeapon("AXE"));
            } else if (type.equalsIgnoreCase("SHOVEL")) {
                Collections.addAll(applicableMaterials, getSubTypeWeapon("SHOVEL"));      
            } else if (type.equalsIgnoreCase("PICKAXE")) {
                Collections.addAll(applicableMaterials, getSubTypeWeapon("PICKAXE"));
            } else if (type.equalsIgnoreCase("AXE")) {
                Collections.addAll(applicableMaterials, getSubTypeWeapon("AXE"));
            } else if (type.equalsIgnoreCase("HOE")) {
                Collections.addAll(applicableMaterials, getSubTypeWeapon("HOE"));
            } else {
                // Any other type is kept as a raw material name and must equal a Material name
                // exactly to match.
                applicableMaterials.add(type);
            }
        }
    }
    
    /**
     * "HELMET" gives LEATHER_HELMET, GOLD_HELMET, CHAINMAIL_HELMET, IRON_HELMET and
     * DIAMOND_HELMET. The base array is new on each call, so editing it in place is fine.
     */
    private static String[] getSubTypeArmor(String type) {
        String[] subTypes = getSubTypeArmorNames();
        
        for (int i = 0; i < subTypes.length; i++) {
            subTypes[i] = subTypes[i] + "_" + type;
        }
        
        return subTypes;
    }
    
    /**
     * "SWORD" gives WOOD_SWORD, GOLD_SWORD, STONE_SWORD, IRON_SWORD and DIAMOND_SWORD.
     */
    private static String[] getSubTypeWeapon(String type) {
        String[] subTypes = getSubTypeWeaponNames();
        
        for (int i = 0; i < subTypes.length; i++) {
            subTypes[i] = subTypes[i] + "_" + type;
        }
        
        return subTypes;
    }
    
    private static String[] getSubTypeArmorNames() {
        return new String[] {"LEATHER", "GOLD", "CHAINMAIL", "IRON", "DIAMOND"};
    }
    
    private static String[] getSubTypeWeaponNames() {
        return new String[] {"WOOD", "GOLD", "STONE", "IRON", "DIAMOND"};
    }
    
    /**
     * Returns a list of the names of the fields of this class that can be loaded from the config.
     * 
     * Fields declared in superclasses can be listed as well. Values are loaded only for
     * primitives and the few types described in the function {@link EnchantType#loadValue(Class, ConfigurationSection, String)}.
     * 
     * @return The variables passed to the constructor along with the default ones such as "enabled";
     *         subclasses may add to this list.
     */
    protected List<String> getConfigVariables() {
        // This returns the live list, which is how subclass constructors add their own names.
        return vars;
    }
    
    /**
     * Loads a value from a {@link ConfigurationSection}.
     * 
     * @param c The class type of the field.
     * @param cfg The config section.
     * @param path The path to check.
     * @return If a type is supported by the loader, returns a deserialized object; otherwise, returns null.
     */
    protected Object loadValue(Class<?> c, ConfigurationSection cfg, String path) {
        //handles primitives, strings and string lists
        if (c.equals(boolean.class)) {
            return cfg.getBoolean(path);
        } else if (c.equals(byte.class)) {
            // Narrowing wraps out-of-range values, so 300 loads as the byte 44.
            return (byte) cfg.getInt(path);
        } else if (c.equals(short.class)) {
            return (short) cfg.getInt(path);
        } else if (c.equals(int.class)) {
            return cfg.getInt(path);
        } else if (c.equals(long.class)) {
            return cfg.getLong(path);
        } else if (c.equals(float.class)) {
            return (float) cfg.getDouble(path);
        } else if (c.equals(double.class)) {
            return cfg.getDouble(path);
        } else if (c.equals(String.class)) {
            return cfg.getString(path);
        } else if (c.equals(List.class)) {
            // Any List field is loaded as a list of strings, whatever its element type.
            return cfg.getStringList(path);
        } else if (c.equals(Location.class)) {
            // Returning null makes loadConfigurationValues throw for a Location field that is
            // present in the config.
            return null;
        }
        
        return null;
    }
    
    /**
     * Saves an object value in a {@link ConfigurationSection}.
     * 
     * @param cfg The config section.
     * @param path The path to save the object in.
     * @param val The object that should be saved.
     */
    protected void saveValue(ConfigurationSection cfg, String path, Object val) {
        // The value is stored as given, and whatever is saved must be readable again by loadValue.
        cfg.set(path, val);
    }

}
