package calberex.minecraft.cenchants.handler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javafx.util.Pair;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import calberex.minecraft.cenchants.CustomEnchantsMain;
import calberex.minecraft.cenchants.types.EnchantType;
import calberex.minecraft.gui.InventoryGUI;
import calberex.minecraft.gui.PageGUI;

/**
 * A class for working with items that have custom enchantments.
 */
public final class EnchantHandler {
    /**
     * Lore layout written by this class: this header line, then one line per enchant, then a blank
     * line, the status line and two help lines. Each constant starts with a two-character colour
     * code, so its length is 2 plus the visible text.
     */
    public static final String ENCHANTMENT_BEGIN_STRING = ChatColor.AQUA + "Custom Enchantments";
    public static final String ENCHANT_PREFIX_STRING = ChatColor.AQUA + " > ";
    public static final String TOGGLE_STATUS_PREFIX = ChatColor.AQUA + "Status: ";
    private static boolean enchantsGloballyEnabled = true;

    /**
     * Gets the enchant from a registered enchant.
     *
     * @param name The name.
     * @return An EnchantType if the name is registered or null if not.
     */
    public static EnchantType<?> getEnchantFromName(String name) {
        return CustomEnchantsMain.enchantMap.get(name);
    }

    /**
     * Gets the enchant from a registered enchant. The enchant must be enabled to be returned.
     *
     * @param name The name.
     * @return An EnchantType if the name is registered and enabled or null if not.
     */
    public static EnchantType<?> getEnabledEnchantFromName(String name) {
        EnchantType<?> enchant = CustomEnchantsMain.enchantMap.get(name);
        return enchant == null ? null : enchant.isEnabled() ? enchant : null;
    }

    /**
     * Gets all the enchants, including disabled ones, that are currently registered.
     *
     * @return Collection of all registered enchants.
     */
    public static Collection<EnchantType<?>> getAllEnchants() {
        return CustomEnchantsMain.enchantMap.values();
    }

    /**
     * Gets all the enabled enchants that are currently registered.
     * @return List of all enabled enchants.
     */
    public static List<EnchantType<?>> getAllEnabledEnchants() {
        // Copies the values, so removeIf does not remove entries from the registry map.
        List<EnchantType<?>> values = new ArrayList<>(CustomEnchantsMain.enchantMap.values());
        values.removeIf(val -> !val.isEnabled());
        return values;
    }

    /**
     * Gets the first line where an enchant is placed on the item.
     * Note: if this does not return -1, that DOES NOT imply there are enchants,
     * as in the case where someone adds cosmetic text after the ENCHANTMENT_BEGIN_STRING.
     *
     * @param item The item.
     * @return The line where an enchant is placed, -1 if none.
     */
    public static int getEnchantStartLine(ItemStack item) {
        // Returns -1 for an item with no meta or no lore, so callers that go on to call getLore()
        // after a non -1 result may assume the lore is non-null.
        if (item == null || !item.hasItemMeta()) { return -1; }

        List<String> lore = item.getItemMeta().getLore();
        if (lore == null) { return -1; }

        for (int i = 0; i < lore.size(); i++) {
            if (ENCHANTMENT_BEGIN_STRING.equals(lore.get(i))) {
                // A header that is the last lore line counts as no enchant section, so an item
                // whose lore ends with the header is treated as unenchanted.
                return i + 1 == lore.size() ? -1 : i + 1;
            }
        }
        return -1;
    }

    /**
     * Determines if an item has any custom enchantments by checking if the item has
     * the ENCHANTMENT_BEGIN_STRING in it's lore.
     *
     * @param item The item.
     * @return True if the item has the ENCHANTMENT_BEGIN_STRING in it's lore, false if not.
     */
    public static boolean hasCustomEnchantments(ItemStack item) {
        return getEnchantStartLine(item) != -1;
    }

    /**
     * Gets an enchant level.
     * WARNING: Can return higher than the enchant's max level.
     *
     * @param item        The item holding the enchant.
     * @param enchantType The enchant type.
     * @return The level of the enchant on the item or -1 if it doesn't have that enchant.
     */
    public static int getUnsafeLevel(ItemStack item, EnchantType<?> enchantType) {
        int enchantStart = getEnchantStartLine(item);
        if (enchantStart == -1) {
            return -1;
        }

        List<String> lore = item.getItemMeta().getLore();
        for (int i = enchantStart; i < lore.size(); i++) {
            // The first line in lore order that holds the prefix and the whole name, followed by a
            // space or the line's end, decides the level.
            if ((lore.get(i) + " ").startsWith(ENCHANT_PREFIX_STRING + enchantType.getName() + " ")) {
                // A line that is exactly the prefix plus the name, with no level suffix, is read
                // as level 1.
                if (lore.get(i).length() == ENCHANT_PREFIX_STRING.length() + enchantType.getName().length()) {
                    return 1;
                }
                try {
                    // The +1 skips the space getEnchantString puts before the level. For example,
                    // with "Blast" the line "§b > Blast 3" gives 5 + 5 + 1 = 11, and substring(11)
                    // is "3".
                    return Integer.parseInt(lore.get(i).substring(ENCHANT_PREFIX_STRING.length() + enchantType.getName().length() + 1));
                } catch (NumberFormatException ex) {
                    // Unlike parseEnchantString, a non-numeric level here throws instead of
                    // falling back to 1.
                    throw new RuntimeException("Error: could not parse enchant level from string: \""
                            + lore.get(i).substring(ENCHANT_PREFIX_STRING.length() + enchantType.getName().length() + 1) + "\"", ex);
                }
            }
        }
        return -1;
    }

    /**
     * Gets an enchant level WITHOUT surpassing the enchant's max level.
     *
     * @param item        The item holding the enchant.
     * @param enchantType The enchant type.
     * @return The level of the enchant on the that item, -1 if the item doesn't have the enchant.
     */
    public static int getLevel(ItemStack item, EnchantType<?> enchantType) {
        // A missing enchant's -1 comes through unchanged, since it is below any non-negative max
        // level.
        return Math.min(enchantType.getMaxLevel(), getUnsafeLevel(item, enchantType));
    }

    /**
     * Determines if an item has a custom enchantment by checking if the item has the enchant's name and it's start
     * string in it's lore.
     *
     * @param item The item.
     * @return True if the item has the enchantments starting string and the name of the enchantment, false otherwise.
     */
    public static boolean hasEnchant(ItemStack item, EnchantType<?> enchantType) {
        int enchantStart = getEnchantStartLine(item);
        if (enchantStart == -1) {
            return false;
        }

        List<String> lore = item.getItemMeta().getLore();
        for (int i = enchantStart; i < lore.size(); i++) {
            if ((lore.get(i) + " ").startsWith(ENCHANT_PREFIX_STRING + enchantType.getName() + " ")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the level of an existing enchant on the item, or applies the enchant if it isn't there yet.
     * The level is capped at the enchant's max level.
     */
    public static void upgradeEnchantment(ItemStack item, int level, EnchantType<?> type) {
        level = Math.min(type.getMaxLevel(), level);
        ItemMeta meta = item.getItemMeta();
        List<String> lore = meta.getLore();
        int enchantStart;
        // Because of short-circuiting, enchantStart is only assigned when the lore is non-null.
        if (lore == null || (enchantStart = getEnchantStartLine(item)) == -1) {
            applyEnchantment(item, level, type);
            return;
        }

        for (int i = enchantStart; i < lore.size(); i++) {
            if ((lore.get(i) + " ").startsWith(ENCHANT_PREFIX_STRING + type.getName() + " ")) {
                // Rewrites the line in place, so the enchant keeps its position in the section.
                lore.set(i, getEnchantString(type, level));
                meta.setLore(lore);
                item.setItemMeta(meta);
                return;
            }
        }
        // The item has a section but not this enchant, so a new line is added.
        applyEnchantment(item, level, type);
    }

    /**
     * Gives an item an enchantment. The level is capped at the enchant's max level.
     *
     * @param item The item to enchant.
     * @param type The type of enchantment.
     * @return The enchanted item.
     */
    public static ItemStack applyEnchantment(ItemStack item, int level, EnchantType<?> type) {
        // Does not check for an existing line of this type, so calling it twice leaves two lines.
        // Use upgradeEnchantment to replace a level.
        level = Math.min(type.getMaxLevel(), level);
        ItemMeta meta = item.getItemMeta();
        List<String> lore = meta.getLore();
        if (lore == null) {
            lore = new ArrayList<>();
        }

        // A new section is the header followed by the toggle block. enchantStart points just past
        // the header, so the enchant line ends up between the header and the blank line that opens
        // the toggle block.
        int enchantStart = getEnchantStartLine(item);
        if (enchantStart == -1) {
            lore.add(ENCHANTMENT_BEGIN_STRING);
            enchantStart = lore.size();

            addToggleEnchantMessage(lore, lore.size(), true, false);
        }

        // Inserting at the section start puts the newest enchant first.
        lore.add(enchantStart, getEnchantString(type, level));
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Gets the enchants on an item.
     *
     * @param item The item to check for enchants on.
     * @return The enchants.
     */
    public static Set<EnchantType<?>> getEnchantsOn(ItemStack item) {
        // The key set of a freshly built map, so changes to it never reach the item.
        return getEnchantMapping(item).keySet();
    }

    /**
     * Gets the enchants and their levels on an item.
     *
     * @param item The item to check for enchants on.
     * @return The mapping of (enchant, enchant level).
     */
    public static Map<EnchantType<?>, Integer> getEnchantMapping(ItemStack item) {
        Map<EnchantType<?>, Integer> enchantments = new HashMap<>();
        int enchantStart = getEnchantStartLine(item);

        if (enchantStart == -1) {
            return enchantments;
        }

        List<String> lore = item.getItemMeta().getLore();
        for (int i = enchantStart; i < lore.size(); i++) {
            // Blank, status and help lines parse to null and are skipped. If an enchant appears on
            // two lines, the later line's level wins.
            Pair<EnchantType<?>, Integer> enchant = parseEnchantString(lore.get(i));

            if (enchant != null) {
                enchantments.put(enchant.getKey(), enchant.getValue());
            }
        }

        return enchantments;
    }

    /**
     * Checks if an item classifications are already applied to an item.
     * A classification is something like AXE, RANGED, etc.
     * Caution: this loops through the entire item's enchantments.
     *
     * @param item The item to check on.
     * @param type The EnchantType to check against.
     * @return True if the item contains any conflicting classifications with the enchant.
     */
    public static boolean hasConflictingEnchants(ItemStack item, EnchantType<?> type) {
        // Only sees enabled enchants, because parseEnchantString drops disabled ones.
        for (EnchantType<?> itemEnch : getEnchantsOn(item)) {
            if (itemEnch != type && itemEnch.hasSameClassifications(type)) { return true; }
        }
        return false;
    }

    /**
     * Given a specific item, execute the specified enchant if enchants are globally enabled, the item has the
     * enchant and enchant use is enabled on the item.
     * In most cases, you don't want to call this method. Unless you know what you are doing, please use
     * triggerEnchants.
     *
     * @param <DataType>  The type of the data to feed into triggerEnchantment.
     * @param enchantType The enchant to execute.
     * @param entity      The entity holding the item.
     * @param enchantData The data to pass to the enchant, may be null.
     * @param itemHolding The specified item to check.
     */
    public static <DataType> void triggerEnchant(LivingEntity entity, EnchantType<DataType> enchantType,
                                                 DataType enchantData, ItemStack itemHolding) {
        // hasEnchant must run first. isEnchantUseEnabled needs an existing lore and enchant
        // section, and it may append the toggle block to the item, which only happens here once
        // the enchant is known to be present.
        if (enchantsGloballyEnabled && hasEnchant(itemHolding, enchantType) && isEnchantUseEnabled(itemHolding)) {
            // Uses the level capped at the enchant's max level.
            enchantType.triggerEnchantment(entity, enchantData, getLevel(itemHolding, enchantType), itemHolding);
        }
    }

    /**
     * Given a specific enchant and items, execute the specified enchant if the enchant is on that item (or items)
     * and is turned on. Executes ONLY the given EnchantType on the provided ItemStack(s).
     * You probably want to call EnchantTrigger#callTrigger instead of using this method directly.
     *
     * @param <DataType>  The type of the data to feed into triggerEnchantment.
     * @param enchantType The enchant to execute.
     * @param entity      The entity holding the items.
     * @param enchantData The data to pass to the enchant, may be null.
     * @param itemHolding The items to check.
     */
    public static <DataType> void triggerEnchants(LivingEntity entity,
                                                  EnchantType<DataType> enchantType,
                                                  DataType enchantData,
                                                  ItemStack... itemHolding) {
        for (ItemStack item : itemHolding) {
            triggerEnchant(entity, enchantType, enchantData, item);
        }
    }

    /**
     * Determines if all the enchants are globally enabled.
     * To enable/disable a single enchant instead, use EnchantType#setEnabled(boolean).
     *
     * @return True if the enchants are all globally enabled, false otherwise.
     */
    public static boolean areEnchantsGloballyEnabled() {
        return enchantsGloballyEnabled;
    }

    /**
     * Sets all enchants to be enabled or disabled.
     * To enable/disable a single enchant instead, use EnchantType#setEnabled(boolean).
     *
     * @param globallyEnabledEnchants Enable or disable all custom enchants.
     */
    public static void setEnchantsGloballyEnabled(boolean globallyEnabledEnchants) {
        enchantsGloballyEnabled = globallyEnabledEnchants;
    }

    public static Collection<EnchantType<?>> getEnchantTypes(String classification) {
        // getAllEnabledEnchants returns a fresh list, so filtering it in place is local to this
        // call.
        Collection<EnchantType<?>> enchantTypes = getAllEnabledEnchants();
        enchantTypes.removeIf(enchantType -> !enchantType.hasClassifications(classification));
        return enchantTypes;
    }

    public static Collection<EnchantType<?>> getEnchantTypes(String classification, Material type, String ... conflictingClassifications) {
        Collection<EnchantType<?>> enchantTypes = getAllEnabledEnchants();
        enchantTypes.removeIf(enchantType ->
                !enchantType.hasClassifications(classification)
                || !enchantType.isApplicable(type)
                || enchantType.hasClassifications(conflictingClassifications));
        return enchantTypes;
    }

    /**
     * Given a list of enchants, return a random one, each chosen proportional to their enchant chance.
     *
     * @param possibleTypes The list of possible enchants.
     * @param luck          The luck modifier. 0 is no bonus/penalty.
     * @return The random enchantment, or null if none was chosen.
     */
    public static EnchantType<?> getRandomEnchantment(Collection<EnchantType<?>> possibleTypes, double luck) {
        List<EnchantType<?>> possibleEnchantTypes = new ArrayList<>(possibleTypes);
        double total = 0;

        for (EnchantType possible : possibleTypes) {
            total += possible.getEnchantmentChance();
        }

        // Sorted by ascending chance, so the cumulative walk below passes the rarest enchants
        // first.
        possibleEnchantTypes.sort(Comparator.comparingInt(EnchantType::getEnchantmentChance));

        // Scales the chances to sum to 100. With chances 10, 30 and 60, ratio is 1 and the
        // cumulative bounds are 10, 40 and 100, so a roll of 35 picks the second one.
        double ratio = 100.0 / total;
        double enchantmentValue = Math.random() * 100.0;
        // Positive luck moves the roll toward the common end and can push it to 100 or more, which
        // returns null. Negative luck favours the rarest enchant.
        enchantmentValue += luck;
        double current = 0;

        for (EnchantType enchantType : possibleEnchantTypes) {
            current += enchantType.getEnchantmentChance() * ratio;

            if (current > enchantmentValue) {
                return enchantType;
            }
        }

        // Also reached for an empty collection, and when the total is 0, because the ratio is then
        // infinite, 0 * ratio is NaN and no comparison is true.
        return null;
    }

    /*
        Enchant Toggle Functionality
     */

    /**
     * If there is no line starting with TOGGLE_STATUS_PREFIX in the lore, add the toggle message to the lore.
     *
     * @param item             The item to check.
     * @param defaultIfMissing The default value to show if the status line is missing.
     * @return The line where the status lives if it already exists, and -1 if it didn't.
     */
    private static int getStatusLine(ItemStack item, boolean defaultIfMissing) {
        // Precondition: the item has lore and an enchant section. A -1 start line or null lore
        // fails here.
        ItemMeta meta = item.getItemMeta();
        List<String> lore = meta.getLore();
        int enchantStart = getEnchantStartLine(item);
        for (int i = enchantStart; i < lore.size(); i++) {
            if (lore.get(i).startsWith(TOGGLE_STATUS_PREFIX)) {
                return i;
            }
        }

        // Missing status: append the toggle message at the end of the lore.
        addToggleEnchantMessage(lore, lore.size(), defaultIfMissing, false);
        meta.setLore(lore);
        item.setItemMeta(meta);
        // Returning -1 means the block was just written with defaultIfMissing, so the status
        // already equals that default.
        return -1;
    }

    /**
     * Determines whether inscribed enchants on the given item are enabled or disabled.
     *
     * @param item The item with the enchants.
     * @return True if the entity should receive enchants, false if not.
     */
    public static boolean isEnchantUseEnabled(ItemStack item) {
        int loreLine = getStatusLine(item, true);
        // Matches the default of true passed above.
        if (loreLine == -1) { return true; }

        // The +2 skips the colour code that addToggleEnchantMessage writes before ENABLED or
        // DISABLED.
        String str = item.getItemMeta().getLore().get(loreLine).substring(TOGGLE_STATUS_PREFIX.length() + 2);

        if (str.equalsIgnoreCase("ENABLED")) {
            return true;
        }

        if (str.equalsIgnoreCase("DISABLED")) {
            return false;
        }

        // An unrecognised status is logged and treated as enabled.
        Bukkit.getLogger().log(Level.WARNING, "Unexpected string \"" + str + "\" from line " + loreLine + ": "
                + item.getItemMeta().getLore() + "; expected 'enabled' or 'disabled'");
        return true;
    }

    /**
     * Sets whether the enchants on this item are enabled (individual enchants can still be overridden).
     *
     * @param item   The item to change.
     * @param enable Whether the enchants on the item should be enabled or disabled.
     */
    public static void setEnchantUseEnabled(ItemStack item, boolean enable) {
        int statusLine = getStatusLine(item, enable);
        // If the status line was missing, getStatusLine has already written it with the requested
        // value.
        if (statusLine != -1) {
            ItemMeta meta = item.getItemMeta();
            List<String> lore = meta.getLore();
            // Overwrites the status line and the two lines after it. Those lines must exist.
            addToggleEnchantMessage(lore, statusLine, enable, true);
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
    }

    /*
        Enchant Menu Functionality.
     */

    public static PageGUI getEnchantTypesGUI(InventoryGUI returnGUI, Material material, String classification) {
        List<EnchantType> available = new ArrayList<>();
        // Integer sum of chances, the denominator for each enchant's shown share.
        int total = 0;

        for (EnchantType enchantType : getAllEnabledEnchants()) {
            if (enchantType.isApplicable(material) && enchantType.hasClassifications(classification)) {
                available.add(enchantType);
                total += enchantType.getEnchantmentChance();
            }
        }

        if (available.size() == 0) {
            return null;
        }

        available.sort(Comparator.comparingInt(EnchantType::getEnchantmentChance));

        // Size is capped at 54, the largest chest inventory.
        PageGUI pageGUI = new PageGUI(ChatColor.DARK_GRAY.toString() + ChatColor.BOLD + material.name(), Math.min(available.size() + 18, 54)) {
            @Override
            public Inventory addInventory() {
                Inventory inventory = super.addInventory();

                // Slots 1 to 8 of the top row are border. Slot 0 is set below, as a back button or
                // as border.
                for (int i = 1; i < 9; i++) {
                    setItem(inventory, i, BORDER_ITEM);
                }

                if (returnGUI == null) {
                    setItem(inventory, 0, BORDER_ITEM);
                } else {
                    ItemStack item = EnchantUtil.getItemStack(ChatColor.GRAY + "Go back", Material.SIGN);
                    ItemMeta meta = item.getItemMeta();
                    meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
                    item.setItemMeta(meta);
                    setItem(inventory, 0, item, (entity, clicked, slot, clickType) -> {
                        InventoryGUI.InventoryRegister.unregisterInventory(clicked);
                        EnchantUtil.openInventoryAfter(entity, returnGUI);
                        return true;
                    });
                }

                return inventory;
            }

            @Override
            public void onClose(HumanEntity entity, Inventory closed) {
                EnchantUtil.openInventoryAfter(entity, returnGUI);
            }
        };

        for (EnchantType availableEnchant : available) {
            // The cast avoids integer division. The values of val sum to 1 across the available
            // enchants.
            double val = (double) availableEnchant.getEnchantmentChance() / total;
            Pair<String, Integer> sub = getSubType(val, available.size());

            pageGUI.addItem(EnchantUtil.getItemStack(ChatColor.GREEN + availableEnchant.getName(),
                    Material.STAINED_GLASS_PANE,
                    sub.getValue(),
                    getLore(availableEnchant, sub.getKey(), val)));
        }

        return pageGUI;
    }

    private static String[] getLore(EnchantType type, String subtype, double val) {
        DecimalFormat format = new DecimalFormat("#.#");
        String[] desc = EnchantUtil.splitForLore(ChatColor.BLUE + "DESCRIPTION: " + type.getDescription(), ChatColor.GRAY.toString());
        String[] lore = new String[3 + desc.length];
        // For example, a val of 0.125 shows as "12.5%", and 1/3 shows as "33.3%".
        lore[0] = subtype + ChatColor.GRAY + " (" + format.format(val * 100) + "%)";
        System.arraycopy(desc, 0, lore, 1, desc.length);
        lore[1 + desc.length] = "";
        lore[2 + desc.length] = ChatColor.BLUE + "USAGE: " + ChatColor.GRAY + type.getUsage();
        return lore;
    }

    /**
     * Gets the type of an enchant based on it's probability.
     *
     * @param val    The probability.
     * @param length The number of available enchants.
     * @return A pair of the string representing the level and the glass pane color data.
     */
    private static Pair<String, Integer> getSubType(double val, int length) {
        // Only a chance of 0 yields Unobtainable.
        if (val == 0) {
            return new Pair<>(ChatColor.RED + "Unobtainable", 14);
        }

        // Equals 1 / length. With 4 enchants the average is 0.25, so 0.25 and up is Common, 0.125
        // and up is Uncommon, 0.0625 and up is Rare, and anything lower is Legendary.
        double average = 100.0 / length / 100.0;

        if (val >= average) {
            return new Pair<>(ChatColor.YELLOW + "Common", 4); //4
        } else if (val >= average / 2) {
            return new Pair<>(ChatColor.AQUA + "Uncommon", 3); //3
        } else if (val >= average / 4) {
            return new Pair<>(ChatColor.GREEN + "Rare", 5); //5
        } else {
            return new Pair<>(ChatColor.DARK_PURPLE + "Legendary", 10); //10
        }
    }

    private static void addToggleEnchantMessage(List<String> loreList, int start, boolean status, boolean overwrite) {
        // The help text names the opposite of the current status.
        String oppMessage = status ? "disable" : "enable";
        String TOGGLE_STATUS = TOGGLE_STATUS_PREFIX + (status ? ChatColor.GREEN + "ENABLED" : ChatColor.RED + "DISABLED");
        String TOGGLE_HELP_1_MESSAGE = ChatColor.AQUA + "Press " + ChatColor.GRAY + "Q" + ChatColor.AQUA + " to " + oppMessage + " this item.";
        String TOGGLE_HELP_2_MESSAGE = ChatColor.AQUA + "Press " + ChatColor.GRAY + "CTRL + Q" + ChatColor.AQUA + " to " + oppMessage + " equipped items.";

        // Overwrite mode expects start to be the status line and writes 3 lines. Insert mode adds
        // 4 lines, including a leading blank.
        if (overwrite) {
            loreList.set(start, TOGGLE_STATUS);
            loreList.set(start + 1, TOGGLE_HELP_1_MESSAGE);
            loreList.set(start + 2, TOGGLE_HELP_2_MESSAGE);
        } else {
            // Inserted in reverse at the same index, so the final order is blank, status, help 1,
            // help 2.
            loreList.add(start, TOGGLE_HELP_2_MESSAGE);
            loreList.add(start, TOGGLE_HELP_1_MESSAGE);
            loreList.add(start, TOGGLE_STATUS);
            loreList.add(start, "");
        }
    }

    /**
     * Parses an EnchantType and it's level from a given string
     *
     * @param line The lore line to check.
     * @return A Pair containing the EnchantType and the level, or null if the string isn't an enchant string.
     */
    private static Pair<EnchantType<?>, Integer> parseEnchantString(String line) {
        // Uses the last space, so enchant names may contain spaces. For example, " > Life Steal 2"
        // gives the name "Life Steal".
        int divider = line.lastIndexOf(' ');

        // The prefix itself ends in a space, so a level-less line whose name has no space gives a
        // divider inside the prefix and is not parsed.
        if (divider == -1 || divider < ENCHANT_PREFIX_STRING.length()) {
            return null;
        }

        // Only the prefix's length is skipped. Its text is not compared.
        EnchantType<?> type = getEnchantFromName(line.substring(ENCHANT_PREFIX_STRING.length(), divider));

        // Disabled or unregistered names are treated as non-enchant lines.
        if (type != null && type.isEnabled()) {
            try {
                return new Pair<>(type, Integer.parseInt(line.substring(divider + 1)));
            } catch (NumberFormatException ex) {
                return new Pair<>(type, 1);
            }
        }

        return null;
    }

    /**
     * Fetches what should be added to an item's lore for a given enchant to be added.
     *
     * @param type  The enchant type in question.
     * @param level The level of the enchant.
     * @return The string to be added to the item lore.
     */
    private static String getEnchantString(EnchantType type, int level) {
        // The exact format that getUnsafeLevel and parseEnchantString read back. Sharp at level 3
        // becomes "§b > Sharp 3".
        return ENCHANT_PREFIX_STRING + type.getName() + " " + level;
    }

    // private constructor of EnchantHandler
    private EnchantHandler() throws IllegalAccessException {
        // Throwing also blocks creating an instance through reflection.
        throw new IllegalAccessException("Error: cannot instantiate EnchantHandler.");
    }
}
