/*
 * Abstract base for custom enchants, generic in the data each trigger carries. Constructing an
 * instance registers it by name in CustomEnchantsMain.enchantMap. loadConfigurationValues then
 * uses reflection to copy config values into the fields named in vars, writing back the current
 * values for missing keys, and expands applicableTypes into the material names that isApplicable
 * checks. At run time triggerEnchantment fires an EnchantUseEvent and, unless a listener cancels
 * it, passes the possibly changed data and capped level to the subclass's onEnchantTrigger. Only
 * the instance currently stored under its name in enchantMap acts.
 */
package calberex.minecraft.cenchants.types;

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

public abstract class EnchantType<DataType> {
    //fields
    private final String name;

    /**
     * Names of the fields that loadConfigurationValues reads and writes by reflection: the
     * subclass names come first, then the five common ones the constructor adds. Each must name a
     * field of the runtime class or of one of its superclasses, or loading throws.
     */
    private List<String> vars = new ArrayList<>();

    /**
     * Upper-case material names filled from applicableTypes during loading; an empty list makes
     * isApplicable accept every material. It is not itself a config variable.
     */
    private List<String> applicableMaterials = new ArrayList<>();

    protected int enchantmentChance;
    /**
     * Config entries naming item groups (ARMOR, SWORD, TOOL and so on, matched ignoring case) or
     * plain material names; they are read only when loadConfigurationValues expands them.
     */
    protected List<String> applicableTypes = new ArrayList<>();
    /**
     * Neither description nor usage is in vars, so neither is loaded from config; each keeps this
     * default unless a subclass assigns it.
     */
    protected String description = "No description provided.";
    protected String usage = "No usage provided.";
    protected String classification;
    private boolean enabled = true;
    private int maxLevel;


    public EnchantType(String name, int maxLevel, String... vars) {
        //add variables to inspect using reflection
        Collections.addAll(this.vars, vars);
        this.vars.add("enabled");
        this.vars.add("enchantmentChance");
        this.vars.add("maxLevel");

        this.vars.add("applicableTypes");
        this.vars.add("classification");

        this.name = name;
        this.maxLevel = maxLevel;

        // Registration runs before any subclass constructor body, so the map can hold an object
        // whose subclass fields are not yet set. Storing a second instance under the same name
        // leaves the earlier one inert in triggerEnchantment.
        CustomEnchantsMain.enchantMap.put(name, this);
    }

    /**
     * A disabled enchant fires no event at all, nor does one that a reload has replaced in
     * enchantMap. The level is capped at maxLevel but never raised, so level 7 with maxLevel 5
     * runs as 5.
     */
    public void triggerEnchantment(LivingEntity enchantHolder, DataType data, int level, ItemStack enchantedItem) {
        if (enabled && CustomEnchantsMain.enchantMap.get(name) == this) {
            //Fire enchantment effect event.
            EnchantUseEvent<DataType> event = new EnchantUseEvent<>(enchantHolder, this, data, level, enchantedItem);
            // Listeners may cancel the event, which skips the effect, or replace its data and level.
            Bukkit.getPluginManager().callEvent(event);
            //if event isn't cancelled, then activate enchant effect.
            if (!event.isCancelled()) {
                //Run code for enchant activation (specific to enchant type)
                onEnchantTrigger(enchantHolder, event.getData(), Math.min(maxLevel, event.getLevel()), enchantedItem);
            }
        }
    }

    /**
     * Receives the data as the event listeners left it and the level already capped at maxLevel;
     * it is called only when the event was not cancelled.
     */
    protected abstract void onEnchantTrigger(LivingEntity enchantHolder, DataType data, int level, ItemStack enchantedItem);


    /**
     * Gets the name of the enchant.
     *
     * @return name of the enchant.
     */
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
     * Returns true if any argument equals this classification; a null classification on either
     * side never matches.
     */
    public boolean hasClassifications(String... classifications) {
        for (String classification : classifications) {
            if (classification != null && classification.equals(this.classification)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The other type's classification is passed as a single-element array; null matches nothing.
     */
    public boolean hasSameClassifications(EnchantType<?> other) {
        return hasClassifications(other.classification);
    }

    public boolean isApplicable(Material material) {
        // An empty list, whether before loading or with no applicableTypes configured, accepts
        // everything. Matching is exact and case-sensitive against Material.name(), so a verbatim
        // entry such as "diamond_sword" never matches.
        if (applicableMaterials.size() == 0) return true;
        for (String applicableType : applicableMaterials) {
            if (applicableType.equals(material.name())) {
                return true;
            }
        }
        return false;
    }

    public boolean isApplicable(ItemStack item) {
        // A null item is never applicable, even when the list is empty.
        return item != null && isApplicable(item.getType());
    }


    /**
     * Loads configuration values for this enchant type. Values missing from the configuration are written
     * with the current field values; the applicable types are then expanded into material names.
     *
     * @param section The configuration section containing the enchant configurations.
     * @param path    The path below which this enchant's section is located.
     */
    public void loadConfigurationValues(ConfigurationSection section, String path) {

        // The parts are joined with '.', so path "enchants" and name "Speed" give
        // "enchants.Speed"; the section is created when absent, so the loop below always has a
        // place to write defaults.
        ConfigurationSection enchantSection = section.getConfigurationSection(path + "." + getName());
        if (enchantSection == null)
            enchantSection = section.createSection(path + "." + getName());

        for (String variable : getConfigVariables()) {
            try {
                //get the field by name
                Field field = FieldUtils.getField(this.getClass(), variable, true);
                if (field == null)
                    //throw if field is null
                    throw new RuntimeException("Error - field \"" + variable + "\" does not exist; cannot configure enchantment type \"" + getName() + "\".");
                field.setAccessible(true);
                //if the configuration has no value for the field, then save the current one.
                if (!enchantSection.contains(variable)) {
                    // A missing key is written with the field's current value, so a first load
                    // fills the section with the defaults; writing to the file on disk is left to
                    // whoever saves the configuration.
                    saveValue(enchantSection, variable, field.get(this));
                } else {
                    // The loader is chosen by the field's declared type. A type that loadValue
                    // does not handle ends loading with a RuntimeException, which leaves later
                    // variables unloaded and applicableMaterials unexpanded.
                    Object val = loadValue(field.getType(), enchantSection, variable);
                    //Save value to this enchant.
                    if (val != null) {
                        field.set(this, val);
                    }
                    else throw new RuntimeException("No loader exists to handle object of type " + field.getType() + " (enchantType: " + this.getName() + ", field: " + field.getName() + ").");
                }
            } catch (IllegalAccessException ex) {
                // Only this exception is caught and printed; the loop then moves on to the next
                // variable.
                ex.printStackTrace();
            }

        }

        // Expansion appends to applicableMaterials without clearing it first. For example, ARMOR
        // adds 20 names (five per piece) and TOOL adds 15, while a non-keyword entry such as
        // DIAMOND_SWORD is added as written.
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
                // WEAPON covers swords and axes, ten names. AXE is also part of TOOL, so
                // configuring both adds some names twice, which isApplicable tolerates.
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
                applicableMaterials.add(type);
            }
        }

    }

    /**
     * Puts each armor material in front of the piece: BOOTS gives LEATHER_BOOTS, GOLD_BOOTS,
     * CHAINMAIL_BOOTS, IRON_BOOTS and DIAMOND_BOOTS. The names array is new on each call, so
     * overwriting it in place cannot affect later calls.
     */
    private static String[] getSubTypeArmor(String type) {
        String[] subTypes = getSubTypeArmorNames();
        for (int i = 0; i < subTypes.length; i++) {
            subTypes[i] = subTypes[i] + "_" + type;
        }
        return subTypes;
    }

    /**
     * Puts each tool material in front of the piece: SWORD gives WOOD_SWORD, GOLD_SWORD,
     * STONE_SWORD, IRON_SWORD and DIAMOND_SWORD; a fresh array is built on each call here too.
     */
    private static String[] getSubTypeWeapon(String type) {
        String[] subTypes = getSubTypeWeaponNames();
        for (int i = 0; i < subTypes.length; i++) {
            subTypes[i] = subTypes[i] + "_" + type;
        }
        return subTypes;
    }


    private static String[] getSubTypeArmorNames() {
        return new String[]{"LEATHER", "GOLD", "CHAINMAIL", "IRON", "DIAMOND"};
    }

    private static String[] getSubTypeWeaponNames() {
        return new String[]{"WOOD", "GOLD", "STONE", "IRON", "DIAMOND"};
    }

    /**
     * Returns the live list, so anything a caller adds to it changes which fields this instance
     * configures; subclasses may override it.
     */
    protected List<String> getConfigVariables() {
        return vars;
    }

    /**
     * Returns the config value boxed to the field's type, or null for any type not listed, which
     * loadConfigurationValues treats as an error. Narrowing casts wrap, so a byte field set to 300
     * loads as 44. Any List field receives a list of strings, whatever its element type.
     */
    protected Object loadValue(Class<?> cl, ConfigurationSection section, String path) {
        if (cl.equals(boolean.class)) return section.getBoolean(path);
        else if (cl.equals(byte.class)) return (byte) section.getInt(path);
        else if (cl.equals(short.class)) return (short) section.getInt(path);
        else if (cl.equals(int.class)) return (section.getInt(path));
        else if (cl.equals(long.class)) return (section.getLong(path));
        else if (cl.equals(float.class)) return (float) section.getDouble(path);
        else if (cl.equals(double.class)) return section.getDouble(path);
        else if (cl.equals(String.class)) return section.getString(path);
        else if (cl.equals(List.class)) return section.getStringList(path);
        else if (cl.equals(Location.class)) {
            //TODO: Support Locations
            return null;
        }
        return null;
    }

    protected void saveValue(ConfigurationSection section, String path, Object value) {
        // Stores the value as it is; a List value becomes a config list, which getStringList reads
        // back on the next load.
        section.set(path, value);
    }




}
