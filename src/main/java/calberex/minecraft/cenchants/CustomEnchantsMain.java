/*
 * Registers a set of built-in custom enchantments, loads and saves their settings in config.yml,
 * and connects them to Bukkit events, commands, sign shops and an enchanting-table screen.
 * onEnable attaches a metrics chart that reads metricEnchantList, then calls loadAll, which
 * rebuilds that list through initializeDefaultEnchantments before the config values are applied.
 * It then registers the listeners and looks up a Vault economy. The economy field links the sign
 * writer (onSignChange) to the sign buyer (onInteract), and the version and update fields decide
 * which message sendAnnouncement gives admins. loadAll also backs /cenchants reload, so enchant
 * instances are created again on each reload.
 */
package calberex.minecraft.cenchants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.logging.Level;

import javafx.util.Pair;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

import calberex.minecraft.cenchants.deps.bstats.Metrics;
import calberex.minecraft.cenchants.deps.com.codingforcookies.armorequip.ArmorListener;
import calberex.minecraft.cenchants.deps.net.gravitydevelopment.updater.Updater;
import calberex.minecraft.cenchants.event.ItemDropAfterBlockBreakEvent;
import calberex.minecraft.cenchants.handler.DefaultTriggers;
import calberex.minecraft.cenchants.handler.EnchantBinding;
import calberex.minecraft.cenchants.handler.EnchantHandler;
import calberex.minecraft.cenchants.handler.EnchantUtil;
import calberex.minecraft.cenchants.types.AmbientArmorEnchant;
import calberex.minecraft.cenchants.types.EnchantType;
import calberex.minecraft.cenchants.types.SwitchableEnchantType;
import calberex.minecraft.cenchants.types.SwitchableUpdatingEnchantType;
import calberex.minecraft.gui.InventoryGUI;

/**
 * Search for "new enchant: " to view an example enchantment. The bulk of the
 * enchantments are located within the {@code initializeDefaultEnchantments()} method
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class CustomEnchantsMain extends JavaPlugin implements Listener {

    // Finished shop signs carry this coloured tag on their first line. onSignChange compares the
    // player's typed text with the tag after stripColor removes the colour code, while onInteract
    // compares a stored sign line with the coloured form exactly, so only signs rewritten by
    // onSignChange sell anything.
    public static final String CUSTOM_ENCHANT_SIGN_STRING = ChatColor.AQUA + "[Custom-Enchant]";
    // Keys compare with String.CASE_INSENSITIVE_ORDER, so "life-steal" and "Life-Steal" name the
    // same entry.
    public static final Map<String, EnchantType<?>> enchantMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    // Stays null unless Vault is enabled and a provider for Economy is registered when onEnable
    // runs; while it is null, onInteract skips the sign-purchase branch entirely.
    private Economy economy; // economy can be null
    // Set only by the NO_DOWNLOAD updater callback in loadAll. While it is set, sendAnnouncement
    // repeats the update notice on each call and skips the one-time messages.
    private String lastVersionName; // The name (version number) of the newest available version. This is not null if an update is available.
    // Set by the update command's callback after a SUCCESS result; later update commands answer
    // from this flag without starting another download.
    private boolean hasUpdated = false; // Holds whether auto-updater has been run (if this is the case, update won't run again until reload/restart)
    // Set true by loadAll when the saved version reads as 0; nothing in this class sets it back to
    // false.
    private boolean initialDownload = false; // Whether download is first install
    // Set true by loadAll when the running version is higher than the saved one, and chooses the
    // CHANGELOG text in sendAnnouncement.
    private boolean changeLog = false; // Whether the plugin version is newer than the last saved one
    // Consulted only when no newer version is known; the first such announcement to a player adds
    // their UUID, so the initial-download or changelog text reaches each admin once while this
    // plugin instance is loaded.
    private Set<UUID> notifiedPlayers = new HashSet<>(); // Holds which players have been notified of a new-version/initial download.
    // Refilled by initializeDefaultEnchantments on each loadAll and read by the metrics chart
    // lambda set up in onEnable.
    private List<EnchantType> metricEnchantList = new ArrayList<>(); // Holds which enchants to show in metrics stat page.
    // Built as a field initializer, so it exists before onEnable, which attaches the custom chart
    // to it.
    private Metrics metrics = new Metrics(this);
    // Sent by sendAnnouncement to admins when loadAll found no saved version in the config.
    private final String[] INITIAL_DOWNLOAD_MESSAGE = new String[]{
            ChatColor.AQUA + "[Various Custom Enchantments]",
            ChatColor.AQUA + "I update this plugin frequently. This often causes mistakes - if you find a bug, please let me know and I'd by happy to fix it!",
            "",
            ChatColor.AQUA + "Also, please consider enabling bstats Metrics (if you haven't already). It will not collect any identifying data, and it really helps me out.",
            ChatColor.AQUA + "I'm looking to make more enchantments - if you have any ideas, let me know!"
    };
    // The header line reads the plugin version through getDescription while the field is
    // initialized. The array goes out through sendAnnouncement after an upgrade and through
    // /cenchants changelog.
    private final String[] CHANGELOG = {
            ChatColor.AQUA + "[Various Custom Enchantments] Change log (v" + getDescription().getVersion() + "):",
            "v1.42",
            " - Added changelog >.>",
            "",
            "v1.41:",
            " - Fixed a couple of minor issues.",
            "",
            "v1.4:",
            " - Added custom enchanting table. See plugin page for details.",
            " - Added enchantment toggle - players can not toggle on/off specific items in their inventory.",
            " - Removed maximum enchantment override (maximum enchantment level cannot be surpassed).",
            " - Various bug fixes."
    };

    @Override
    public void onEnable() {
        // For each metric enchant the chart maps its name to a two-slot count, {0, 1} when enabled
        // and {1, 0} when disabled. The lambda runs when metrics collect data, so it reflects the
        // list and states at that time, not at enable time.
        metrics.addCustomChart(new Metrics.AdvancedBarChart("Enabled-Enchantments", () -> {
            Map<String, int[]> map = new HashMap<>();
            for (EnchantType enchantType : metricEnchantList)
                map.put(enchantType.getName(), enchantType.isEnabled() ? new int[]{0, 1} : new int[]{1, 0});
            return map;
        }));
        // Enchant types are created and configured before any listener is registered here, so the
        // trigger objects already hold their enchants when the first events arrive.
        loadAll();

        // These listeners are registered from onEnable only; /cenchants reload calls loadAll but
        // not onEnable, so a reload does not register them a second time.
        Bukkit.getPluginManager().registerEvents(new DefaultTriggers.EnchantTriggerListener(), this);
        Bukkit.getPluginManager().registerEvents(new AmbientArmorEnchant.AmbientArmorEnchantListener(), this);
        Bukkit.getPluginManager().registerEvents(new SwitchableEnchantType.RemoveArmorListener(), this);
        Bukkit.getPluginManager().registerEvents(new ArmorListener(), this);
        Bukkit.getPluginManager().registerEvents(new InventoryGUI.InventoryRegister(), this);
        // This listener handles sign shops, join announcements, the enchanting-table GUI and the
        // drop-key toggle. Only the sign purchase needs the economy that Vault may supply.
        Bukkit.getPluginManager().registerEvents(this, this);
        // Both the plugin check and a non-null service registration are needed; otherwise economy
        // stays null, sign clicks fall to the enchanting-table branch of onInteract, and nothing
        // is sold.
        if (Bukkit.getPluginManager().isPluginEnabled("Vault")) {
            RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(Economy.class);
            if (economyProvider != null) {
                economy = economyProvider.getProvider();
            }
        }
        // Covers admins who are already online when the plugin enables; players who join later get
        // the same announcement through onJoin.
        for (Player player : Bukkit.getOnlinePlayers())
            if (player.hasPermission("customenchants.admin")) sendAnnouncement(player);
    }

    // Chooses at most one message per call. A known newer version wins and is repeated on each
    // call. Otherwise the first call for a player marks them as notified and sends the
    // initial-download text, or the changelog if only changeLog is set; when neither flag is set
    // the player is still marked and gets nothing, and later calls are silent.
    private void sendAnnouncement(Player player) {
        if (lastVersionName != null) {
            player.sendMessage(ChatColor.AQUA + "[VariousCustomEnchants] New version available: " + lastVersionName);
            player.sendMessage(ChatColor.AQUA + "> Download with /cenchants update");
        } else if (!notifiedPlayers.contains(player.getUniqueId())) {
            notifiedPlayers.add(player.getUniqueId());
            if (initialDownload)
                player.sendMessage(INITIAL_DOWNLOAD_MESSAGE);
            else if (changeLog)
                player.sendMessage(CHANGELOG);
        }
    }

    @Override
    public void onDisable() {
        // Writes the in-memory config to disk, so values changed in game survive a restart, while
        // edits made to config.yml by hand during the run are overwritten.
        saveAll();
    }

    // Wraps the updater so callers supply only the update type and a callback that receives the
    // finished updater. getFile() hands over the plugin's own jar; DEFAULT downloads, while
    // NO_DOWNLOAD only checks.
    private void runUpdater(Updater.UpdateType updaterType, Updater.UpdateCallback callback) {
        new Updater(this, 295105, this.getFile(), updaterType, callback, true);
    }

    /**
     * Loads all enchantments and initializes, sets up configuration.yml, and checks for updates if set to do so.
     * This method is also run on a reload.
     */
    public void loadAll() {
        // The enchant types have to exist before the config is read, because
        // loadConfigurationValues fills the configurable fields of each type returned by
        // EnchantHandler.getAllEnchants.
        initializeDefaultEnchantments();
        // When config.yml is missing, the bundled default is written and read, values are applied,
        // and saveAll writes the in-memory config back so the file reflects it.
        if (!(new File(getDataFolder() + File.separator + "config.yml").exists())) {
            saveDefaultConfig();
            reloadConfig();
            for (EnchantType<?> enchantType : EnchantHandler.getAllEnchants())
                enchantType.loadConfigurationValues(getConfig(), "enchants");
            saveAll();
        } else {
            // An existing file is re-read from disk first, so a reload drops unsaved in-game
            // changes before the values are applied.
            reloadConfig();
            for (EnchantType<?> enchantType : EnchantHandler.getAllEnchants())
                enchantType.loadConfigurationValues(getConfig(), "enchants");
        }
        // The check runs only with notify-admins enabled, and only an UPDATE_AVAILABLE result sets
        // lastVersionName; other results leave any earlier value in place.
        if (getConfig().getBoolean("auto-updater.notify-admins"))
            runUpdater(Updater.UpdateType.NO_DOWNLOAD, (updater) -> {
                if (updater.getResult() == Updater.UpdateResult.UPDATE_AVAILABLE)
                    lastVersionName = updater.getLatestName();
            });
        // getDouble returns 0 for a missing key, which is what marks a first install. The plugin
        // version has to parse as a double: with 1.41 saved and 1.42 running, changeLog becomes
        // true, while equal values set neither flag.
        double lastSavedVersion = getConfig().getDouble("save-data.last-saved-version");
        double currentVersion = Double.parseDouble(this.getDescription().getVersion());
        if (lastSavedVersion == 0)
            initialDownload = true;
        else if (currentVersion > lastSavedVersion)
            changeLog = true;
        // Only the in-memory config changes here; the new version reaches disk when saveAll runs,
        // on disable or through /cenchants save.
        getConfig().set("save-data.last-saved-version", currentVersion);

        // The enchanting-table GUI loads its own file last, after the main config has been read.
        EnchantGUI.loadEnchantmentFile();
    }

    /**
     * Saves the config file. Changes made to config.yml outside the game will be overwritten by this.
     */
    public void saveAll() {
        saveConfig();
    }


    /**
     * Handles the {@code cenchants} and {@code cench} commands.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Commands are told apart by name; any command other than "cenchants" is treated as the
        // enchant-applying command, so this handler suits only those two registrations.
        if (command.getName().equals("cenchants")) {
            // An empty argument list or "help" prints the usage lines; otherwise the first
            // argument is lower-cased before the switch, so sub-commands match in any case.
            if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
                sender.sendMessage(ChatColor.RED + "Custom-Enchants commands:");
                sender.sendMessage(ChatColor.RED + "/cenchants help - view this help message");
                sender.sendMessage(ChatColor.RED + "/cenchants reload - reload the config.yml (in-game changes will be discarded).");
                sender.sendMessage(ChatColor.RED + "/cenchants save - save config.yml (console made changes will be discarded).");
                sender.sendMessage(ChatColor.RED + "/cenchants update - update this plugin to the newest version.");
                sender.sendMessage(ChatColor.RED + "/cenchants list - list all active enchantments.");
                sender.sendMessage(ChatColor.RED + "/cenchants changelog - see this version's changelog.");
                sender.sendMessage(ChatColor.RED + "/cench <enchantment> [level] [player] - apply enchantment to current item in hand of player.");
            } else switch (args[0].toLowerCase()) {
                case "reload":
                    // Reloading rebuilds the enchant types and re-reads config.yml from disk, so
                    // in-game changes not yet saved are lost.
                    loadAll();
                    sender.sendMessage(ChatColor.GREEN + "Configuration reloaded.");
                    break;
                case "save":
                    saveAll();
                    sender.sendMessage(ChatColor.GREEN + "Configuration saved.");
                    break;
                case "list":
                    // The enabled types are sorted by name before they are printed, so the listing
                    // comes out alphabetical.
                    List<EnchantType<?>> active = EnchantHandler.getAllEnabledEnchants();
                    active.sort(Comparator.comparing(EnchantType::getName));
                    sender.sendMessage(ChatColor.GREEN + "Active enchantments (" + active.size() + "):");
                    if (active.size() == 0)
                        sender.sendMessage(ChatColor.RED + "(None)");
                    else
                        for (EnchantType<?> type : active)
                            sender.sendMessage(ChatColor.GREEN + " > " + type.getName());
                    // The disabled count is the total minus the enabled ones, for example 20 types
                    // with 17 enabled gives 3; exactly one uses the singular wording.
                    int disabledCount = EnchantHandler.getAllEnchants().size() - active.size();
                    sender.sendMessage(ChatColor.RED + (disabledCount == 1 ? "There is 1 disabled enchantment." :
                            "There are " + disabledCount + " disabled enchantments."));
                    break;
                case "update":
                    // The update command needs both config flags to be true; with either one false
                    // it explains the setting and stops.
                    if (!getConfig().getBoolean("auto-updater.notify-admins") ||
                            !getConfig().getBoolean("auto-updater.update-command")) {
                        sender.sendMessage(ChatColor.RED + "[Updater] auto-updater has been disabled from the configuration. "
                                + "Set \"auto-updater.notify-admins\" and \"auto-updater.update-command\" to true to use the update command.");
                        break;
                    }

                    // hasUpdated is only ever set to true, so after one successful download later
                    // requests stop here until the server restarts or reloads the plugin.
                    if (hasUpdated) {
                        sender.sendMessage(ChatColor.GREEN + "[Updater] Plugin has already been updated! Update will be applied on next reload/restart.");
                        return true;
                    }
                    // DEFAULT downloads the new jar; the result arrives in the callback, which
                    // reports it to the same sender who ran the command.
                    runUpdater(Updater.UpdateType.DEFAULT, (compUpdater) -> {
                        // The five failure results share one message that names the result,
                        // NO_UPDATE has its own message, and any other result sends nothing.
                        switch (compUpdater.getResult()) {
                            case SUCCESS: {
                                sender.sendMessage(ChatColor.GREEN + "[Updater] Update successful. This update will be applied on the next server reload/restart.");
                                hasUpdated = true;
                                break;
                            }
                            case FAIL_BADID:
                            case FAIL_DOWNLOAD:
                            case FAIL_DBO:
                            case FAIL_APIKEY:
                            case FAIL_NOVERSION: {
                                sender.sendMessage(ChatColor.RED + "[Updater] Something went wrong: " + compUpdater.getResult() + ". Try again later.");
                                break;
                            }
                            case NO_UPDATE: {
                                sender.sendMessage(ChatColor.GREEN + "[Updater] Plugin is already up to date!");
                            }
                            default:
                        }
                    });
                    sender.sendMessage(ChatColor.GREEN + "[Updater] Attempting update...");
                    break;
                case "changelog":
                    sender.sendMessage(CHANGELOG);
                    break;
                default:
                    sender.sendMessage(ChatColor.RED + "Unknown sub-command: \"" + args[0] + "\". Type /cenchants help for a list of sub-commands.");
            }
        } else {
            // Usage is <enchantment> [level] [player]; only the enchantment name is required.
            if (args.length == 0) {
                sender.sendMessage(ChatColor.RED + "Missing arguments.");
                return true;
            }
            // Unknown names and disabled types are rejected before the level or the player is
            // parsed.
            EnchantType<?> type = EnchantHandler.getEnchantFromName(args[0]);
            if (type == null) {
                sender.sendMessage(ChatColor.RED + "Unknown enchantment type: \"" + args[0] + "\".");
                return true;
            } else if (!type.isEnabled()) {
                sender.sendMessage(ChatColor.RED + "The " + args[0] + " enchantment has been disabled.");
                return true;
            }
            // The level defaults to 1. An explicit level is any parsable int, including zero or a
            // negative value, and is handed to upgradeEnchantment unchanged.
            int enchLevel = 1;
            if (args.length > 1)
                try {
                    enchLevel = Integer.parseInt(args[1]);
                } catch (NumberFormatException ex) {
                    sender.sendMessage(ChatColor.RED + "\"" + args[1] + "\" is not a valid enchantment level.");
                    return true;
                }
            Player player;
            // A third argument names an online target player; without it the sender must be a
            // player, so the console has to name one.
            if (args.length > 2) {
                player = Bukkit.getPlayer(args[2]);
                if (player == null) {
                    sender.sendMessage(ChatColor.RED + "Player \"" + args[2] + "\" not found.");
                    return true;
                }
            } else if (sender instanceof Player)
                player = (Player) sender;
            else {
                sender.sendMessage(ChatColor.RED + "Must specify a player to apply enchantment to.");
                return true;
            }
            // Only the main-hand item is enchanted, and an empty hand shows up as AIR and stops
            // here.
            ItemStack item = player.getInventory().getItemInMainHand();
            if (item.getType() == Material.AIR)
                sender.sendMessage(ChatColor.RED + "Error: enchant-able item must be in hand.");
            else {
                // Unlike the sign shop in onInteract, no applicability, conflict or current-level
                // check happens before the upgrade.
                EnchantHandler.upgradeEnchantment(item, enchLevel, type);
                sender.sendMessage(ChatColor.GREEN + "Enchantment applied successfully.");
            }
        }
        // Returning true tells Bukkit that the command was handled, so the usage text from
        // plugin.yml is not shown, even after the error messages above.
        return true;
    }

    // Runs at MONITOR priority and delays the announcement by 5 ticks (a quarter of a second at 20
    // ticks per second), so the messages arrive after the join itself has been processed.
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        if (event.getPlayer().hasPermission("customenchants.admin"))
            new BukkitRunnable() {
                @Override
                public void run() {
                    sendAnnouncement(event.getPlayer());
                }
            }.runTaskLater(this, 5);
    }

    // The same list of enabled enchant names is returned for both commands and for each argument
    // position, without filtering by what has been typed in args.
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> list = new ArrayList<>();
        for (EnchantType<?> type : EnchantHandler.getAllEnchants())
            if (type.isEnabled())
                list.add(type.getName());
        return list;
    }

    // Parses a sign line as a non-negative int. A result of -1 means it was rejected and the
    // player has already been told why, so callers only test for -1: "250" gives 250, while "-3"
    // and "abc" give -1.
    private int getValue(Player player, String line) {
        try {
            int val = Integer.parseInt(line);
            if (val >= 0)
                return val;
            else
                player.sendMessage(ChatColor.RED + "Invalid value: " + val + "; cannot be negative.");
        } catch (NumberFormatException ex) {
            player.sendMessage(ChatColor.RED + "Invalid integer: \"" + line + "\".");
        }
        return -1;
    }

    @EventHandler
    public void onSignChange(SignChangeEvent event) {
        // The typed first line is compared, ignoring case, with the tag's plain text. A player
        // without customenchants.admin can place such a sign, but it keeps the text as typed and
        // never becomes a working shop.
        if (event.getLine(0).equalsIgnoreCase(ChatColor.stripColor(CUSTOM_ENCHANT_SIGN_STRING)) &&
                event.getPlayer().hasPermission("customenchants.admin")) {
            // Only enabled enchants can be put on a sign; an unknown name cancels the sign change.
            EnchantType<?> enchantType = EnchantHandler.getEnabledEnchantFromName(event.getLine(1));
            if (enchantType == null) {
                event.getPlayer().sendMessage(ChatColor.RED + "Unknown enchant: \"" + event.getLine(1) + "\".");
                event.setCancelled(true);
            } else {
                // A bad price or level leaves the sign as typed without cancelling it; only an
                // unknown enchant cancels.
                int price = getValue(event.getPlayer(), event.getLine(2));
                if (price != -1) {
                    // The level is clamped to the type's maximum, so a typed 7 with a maximum of 3
                    // becomes 3. A -1 from getValue passes through Math.min unchanged and is
                    // caught by the next check.
                    int level = Math.min(enchantType.getMaxLevel(), getValue(event.getPlayer(), event.getLine(3)));
                    if (level != -1) {
                        // This layout is what onInteract parses: the coloured tag, then
                        // "Name-level" split at the last hyphen so hyphenated names survive (for
                        // example "Life-Steal-2"), then a green "$price", then a placeholder.
                        event.setLine(0, CUSTOM_ENCHANT_SIGN_STRING);
                        event.setLine(1, enchantType.getName() + "-" + level);
                        event.setLine(2, ChatColor.GREEN + "$" + price);
                        event.setLine(3, "-");
                    }
                }
            }
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        // PlayerInteractEvent fires once for each hand, and the HAND check stops the off-hand call
        // from buying a second time. An off-hand click, a missing economy or a non-sign block goes
        // on to the enchanting-table branch.
        if (economy != null && event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getHand() == EquipmentSlot.HAND
                && event.getClickedBlock() != null && event.getClickedBlock().getState() instanceof Sign) {
            Sign sign = (Sign) event.getClickedBlock().getState();
            // Only signs whose first line carries the aqua tag written by onSignChange match, on a
            // main-hand right click while an economy is there.
            if (sign.getLine(0).equals(CUSTOM_ENCHANT_SIGN_STRING)) {
                EnchantType<?> enchantType = EnchantHandler.getEnabledEnchantFromName(sign.getLine(1).substring(0, sign.getLine(1).lastIndexOf("-")));
                if (enchantType == null) {
                    event.getPlayer().sendMessage(ChatColor.RED + "This enchantment is no longer available.");
                    getLogger().log(Level.WARNING, "Sign at location [" + sign.getLocation().getBlockX() + ","
                            + sign.getLocation().getBlockY() + "," + sign.getLocation().getBlockZ() + "] "
                            + "references custom enchantment \"" + sign.getLine(1).substring(0,
                            sign.getLine(1).lastIndexOf("-")) + "\" that no longer exists.");
                } else {
                    // getItem is the item used in the interaction and is null for an empty hand.
                    // The checks run in order: item present, enchant applicable, no conflicts,
                    // then the level comparison.
                    ItemStack enchantItem = event.getItem();
                    if (enchantItem == null) event.getPlayer().sendMessage(ChatColor.RED + "You must hold an item to enchant it.");
                    else if (!enchantType.isApplicable(enchantItem))
                        event.getPlayer().sendMessage(ChatColor.RED + "Enchantment " + enchantType.getName() + " cannot be applied to type " + enchantItem.getType().name() + ".");
                    else if (EnchantHandler.hasConflictingEnchants(enchantItem, enchantType))
                        event.getPlayer().sendMessage(ChatColor.RED + "Current item has conflicting enchantments with \"" + enchantType.getName() + "\".");
                    else {
                        //noinspection ConstantConditions
                        int currentLevel = EnchantHandler.getLevel(enchantItem, enchantType);
                        // The level is the text after the last hyphen, so "Life-Steal-2" gives 2.
                        int enchantLevel = Integer.parseInt(sign.getLine(1).substring(sign.getLine(1).lastIndexOf("-") + 1));
                        // A purchase is refused when the item already has the sign's level or
                        // higher, so an item at level 2 cannot buy from a level-2 or level-1 sign;
                        // level-1 signs use a shorter message.
                        if (currentLevel >= enchantLevel) {
                            if (enchantLevel == 1) event.getPlayer().sendMessage(ChatColor.RED + "Your item already has this enchantment.");
                            else event.getPlayer().sendMessage(ChatColor.RED + "Your item already matches or exceeds the enchantment level from this sign.");
                        } else {
                            String line = null;
                            try {
                                // economy was checked to be non-null above. line is assigned inside the call so
                                // the catch block can log the text that failed to parse; "$250"
                                // becomes "250" after stripColor and substring(1). Money is
                                // withdrawn before the upgrade, and nothing is applied if the
                                // withdrawal fails.
                                EconomyResponse resp = economy.withdrawPlayer(event.getPlayer(), Integer.parseInt(line = ChatColor.stripColor(sign.getLine(2)).substring(1)));
                                // The upgrade is applied only after a successful withdrawal, so a
                                // failed payment leaves the item unchanged.
                                if (resp.transactionSuccess()) {
                                    EnchantHandler.upgradeEnchantment(enchantItem, enchantLevel, enchantType);
                                    event.getPlayer().sendMessage(ChatColor.GREEN + "Enchantment purchased.");
                                } else event.getPlayer().sendMessage(ChatColor.RED + "You can not afford to buy this enchantment.");
                            } catch (NumberFormatException ex) {
                                // A price that fails to parse is reported to the player and logged
                                // together with the full sign text, then rethrown so the failure
                                // still reaches Bukkit's event dispatcher.
                                event.getPlayer().sendMessage(ChatColor.RED + "An error occurred.");
                                getLogger().log(Level.WARNING, "Error: failed to parse enchant sign; \"" + line + "\" is not a valid integer.\n\tSign contents: " + Arrays.toString(sign.getLines()));
                                throw ex;
                            }
                        }
                    }
                }
            }
        } else if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock().getType() == Material.ENCHANTMENT_TABLE && EnchantGUI.areEnchantTablesEnabled()) {
            // The custom table opens only on an enchanting table with an emerald block directly
            // below. Cancelling the event keeps the normal enchanting screen from opening, and the
            // new EnchantGUI is given the table's location.
            if (event.getClickedBlock().getRelative(0, -1, 0).getType() == Material.EMERALD_BLOCK) {
                event.setCancelled(true);
                (new EnchantGUI(event.getPlayer(), event.getClickedBlock().getLocation())).open(event.getPlayer());
            }
        }
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onInventoryClick(InventoryClickEvent event) {
        // Dropping a single item from a slot that holds custom enchants is cancelled and flips
        // that item's enchant-use flag instead, so the drop key works as an on/off toggle; items
        // without custom enchants drop as usual.
        if (event.getAction() == InventoryAction.DROP_ONE_SLOT) {
            if (EnchantHandler.hasCustomEnchantments(event.getCurrentItem())) {
                event.setCancelled(true);
                boolean enabled = EnchantHandler.isEnchantUseEnabled(event.getCurrentItem());
                EnchantHandler.setEnchantUseEnabled(event.getCurrentItem(), !enabled);
            }
        }
        else if (event.getAction() == InventoryAction.DROP_ALL_SLOT)
            if (EnchantHandler.hasCustomEnchantments(event.getCurrentItem())) {
                event.setCancelled(true);
                boolean enabled = EnchantHandler.isEnchantUseEnabled(event.getCurrentItem());
                EnchantHandler.setEnchantUseEnabled(event.getCurrentItem(), !enabled);
                for (ItemStack item : EnchantBinding.ACTIVE_ITEMS.getItemsHere(event.getWhoClicked()))
                    if (EnchantHandler.hasCustomEnchantments(item))
                        EnchantHandler.setEnchantUseEnabled(item, !enabled);
            }
    }


    // Upper-cases the first character and lower-cases the rest, so "SPEED" becomes "Speed" and
    // "FAST_DIGGING" becomes "Fast_digging".
    private static String capitalize(String str) {
        return Character.toUpperCase(str.charAt(0)) + str.substring(1).toLowerCase();
    }


    //<editor-fold desc="addition enchant constant methods">
    public static PotionEnchantType createAmbientPotionEnch(PotionEffectType type) {
        // Builds a level-3 armor enchant named from the effect, for example SPEED gives
        // "Potion-Speed" once the constructor adds its prefix.
        return new PotionEnchantType(capitalize(type.getName()), 3, type);
    }

    // An armor enchant that keeps a potion effect on the wearer through the add and remove
    // callbacks of AmbientArmorEnchant.
    public static class PotionEnchantType extends AmbientArmorEnchant {
        /**
         * The effect that is both added and removed, which ties the two callbacks to the same
         * type.
         */
        private final PotionEffectType type;
        private int amplifierBase = 0; // added to the amplifier regardless of the enchantment level
        private int amplifierMultiplier = 1; // the multiplier to the enchantment level for calculating the amplifier

        public PotionEnchantType(String name, int maxLevel, PotionEffectType type, String... vars) {
            // The names added to getConfigVariables below match the two amplifier fields, which
            // joins them to any extra names passed in vars.
            super("Potion-" + name, maxLevel, vars);
            this.type = type;
            applicableTypes.add("ARMOR");
            getConfigVariables().add("amplifierBase");
            getConfigVariables().add("amplifierMultiplier");
            classification = "Potion";
            enchantmentChance = 8;

            description = "Gives the wearer of this armor the potion effect: " + type.getName() + ". ";
            usage = "(Ambient)";
        }

        /**
         * Bukkit amplifiers start at zero, hence the -1: with the defaults, level 1 gives
         * amplifier 0 (effect I) and level 3 gives 2 (effect III). The two false flags turn off
         * the ambient flag and the particles.
         */
        @Override
        protected void onAmbientEffectAdd(LivingEntity enchantHolder, int level) {
            // 100000 ticks (~1.4 hours) will be used to provide the ambience of the potion
            enchantHolder.addPotionEffect(new PotionEffect(type, 100000, amplifierBase + level * amplifierMultiplier - 1, false, false));
        }

        /**
         * Removes the effect by type, so an effect of the same type from another source is removed
         * as well.
         */
        @Override
        protected void onAmbientEffectRemove(LivingEntity enchantHolder) {
            enchantHolder.removePotionEffect(type);
        }
    }

    // Builds a level-3 weapon enchant, for example POISON gives "Applier-Poison" once the
    // constructor adds its prefix.
    public static PotionApplierEnchantType createPotionApplierEnch(PotionEffectType type) {
        return new PotionApplierEnchantType(capitalize(type.getName()), 3, type);
    }

    // A weapon enchant that gives the struck entity a timed potion effect when the attack trigger
    // fires for the main-hand item.
    public static class PotionApplierEnchantType extends EnchantType<LivingEntity> {
        private final PotionEffectType type;
        private float durationMultiplier = 2; // in seconds
        private float durationBase = 3; // in seconds
        private int amplifierBase = 0;
        private int amplifierMultiplier = 1;

        public PotionApplierEnchantType(String name, int maxLevel, PotionEffectType type, String... vars) {
            super("Applier-" + name, maxLevel, vars);
            this.type = type;
            applicableTypes.add("WEAPON");
            getConfigVariables().add("durationBase");
            getConfigVariables().add("durationMultiplier");
            getConfigVariables().add("amplifierBase");
            getConfigVariables().add("amplifierMultiplier");
            classification = "Potion";
            enchantmentChance = 8;

            // The attack trigger's event entity becomes the data argument of onEnchantTrigger,
            // cast to LivingEntity, so the struck entity has to be living.
            DefaultTriggers.ATTACK_TRIGGER.registerEnchant(this, (attackEvent) -> (LivingEntity) attackEvent.getEntity(), EnchantBinding.MAIN_HAND);

            description = "Any players attacked by this weapon will be given the potion effect: " + type.getName() + ". ";
            usage = "(Ambient)";
        }

        /**
         * The type is disabled while canAttack runs and the effect is added, then enabled again.
         * The duration is in seconds times 20 ticks: level 2 with the defaults gives 20 * (3 + 2 *
         * 2) = 140 ticks (7 s) at amplifier 0 + 2 - 1 = 1 (level II). The true flag marks the
         * effect as ambient.
         */
        @Override
        protected void onEnchantTrigger(LivingEntity enchantHolder, LivingEntity data, int level, ItemStack enchantedItem) {
            setEnabled(false);
            if (EnchantUtil.canAttack(enchantHolder, data, EntityDamageEvent.DamageCause.MAGIC))
                data.addPotionEffect(new PotionEffect(type, (int) (20 * (durationBase + level * durationMultiplier)), amplifierBase + level * amplifierMultiplier - 1, true));
            setEnabled(true);
        }
    }
    //</editor-fold>

    /*
     * Registers the built-in enchantments and records them for the metrics chart.
     * New enchants are added as anonymous/inner classes within this method.
     */
    private void initializeDefaultEnchantments() {
        // Clearing first keeps a reload from appending a second copy of each enchant to the
        // metrics list.
        metricEnchantList.clear();

        // The string arguments after the maximum level name the configurable fields declared
        // below; the instance initializer supplies their defaults and binds the attack trigger to
        // the main hand.
        metricEnchantList.add(new EnchantType<LivingEntity>("Life-Steal", 3, "stealMultiplier", "stealBase") {
            float stealMultiplier;
            float stealBase;

            {
                DefaultTriggers.ATTACK_TRIGGER.registerEnchant(this, (attackEvent) -> (LivingEntity) attackEvent.getEntity(), EnchantBinding.MAIN_HAND);
                enchantmentChance = 10;
                description = "Removes health from attacked entity and gives it to the attacker.";
                usage = "(Ambient)";
                stealMultiplier = 0.5f;
                stealBase = 0.0f;
            }

            @Override
            protected void onEnchantTrigger(LivingEntity enchantHolder, LivingEntity data, int level, ItemStack enchantedItem) {
                setEnabled(false);
                // The steal is capped at the target's remaining health: level 3 with the defaults
                // gives 0.5 * 3 = 1.5, cut to 1.0 when the target has 1.0 left. The attacker then
                // heals by that amount and the target takes the same amount as damage.
                double stealAmount = stealBase + level * stealMultiplier;
                if (stealAmount > data.getHealth())
                    stealAmount = data.getHealth();
                if (EnchantUtil.canAttack(enchantHolder, data, EntityDamageEvent.DamageCause.MAGIC, stealAmount)) {
                    double healAmount = enchantHolder.getHealth() + stealAmount;
                    // The healed total is capped at the attacker's max health.
                    enchantHolder.setHealth(Math.min(healAmount, enchantHolder.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()));
                    data.damage(stealAmount);
                }
                setEnabled(true);
            }
        });

        // Sneaking toggles this switchable type for enchanted armor, and while it is switched on
        // onEnchantExecuteCycle does the climbing.
        metricEnchantList.add(new SwitchableUpdatingEnchantType<Object>("Wall-Climb", 3, 1, 0, new String[]{"climbVelocityMultiplier", "climbVelocityBase", "blockDistance"}) {

            float climbVelocityMultiplier;
            float climbVelocityBase;
            float blockDistance;

            {
                DefaultTriggers.SNEAK_TOGGLE_TRIGGER.registerNoDataEnchant(this, EnchantBinding.ARMOR);
                applicableTypes.add("BOOTS");
                classification = "Velocity";
                description = "Climb vertical walls.";
                usage = "Hold SHIFT while next to wall.";
                climbVelocityMultiplier = 0.1f;
                climbVelocityBase = 0.15f;
                blockDistance = 0.6f; // the distance away from a block that this enchantment will activate
            }

            // Counts a location as a wall when the block there has a solid material.
            private boolean isSolid(Location location) {
                return location.getBlock().getType().isSolid();
            }

            // Probes four points at foot height, blockDistance away along +x, -x, +z and -z; with
            // the default 0.6, a solid block that close on any of those sides allows climbing,
            // while diagonal neighbours are not checked.
            private boolean canClimb(LivingEntity entity) {
                return isSolid(entity.getLocation().add(blockDistance, 0, 0)) ||
                        isSolid(entity.getLocation().add(-blockDistance, 0, 0)) ||
                        isSolid(entity.getLocation().add(0, 0, blockDistance)) ||
                        isSolid(entity.getLocation().add(0, 0, -blockDistance));

            }

            @Override
            protected void onEnchantExecuteCycle(LivingEntity enchantHolder, Object dataPlaceholder, int level, ItemStack enchantedItem, SwitchableUpdatingEnchantType.PersistentData persistentData) {
                // The holder is cast to Player to read the sneak state. Only the Y velocity is
                // replaced (level 3 gives 0.15 + 3 * 0.1 = 0.45), and the fall distance is reset
                // so the climb builds no fall damage.
                if (canClimb(enchantHolder) && ((Player) enchantHolder).isSneaking()) {
                    enchantHolder.setVelocity(enchantHolder.getVelocity().setY(climbVelocityBase + level * climbVelocityMultiplier));
                    enchantHolder.setFallDistance(0);
                }
            }
        });

        // new enchant: {Grappling Hook} this is also a good basic example of the EnchantType<T> class
        metricEnchantList.add(new EnchantType<ProjectileHitEvent>("Grappling-Hook", 3, "velocityMultiplier", "velocityBase", "pullEntities", "upwardsPullBase", "upwardsPullMultiplier") {

            //the variable declarations
            float velocityMultiplier;
            // Added to velocityBase after being scaled by the level, giving the launch speed
            // toward the hit point.
            float velocityBase;
            float upwardsPullBase;
            float upwardsPullMultiplier;
            // When false, only the shooter is pulled and the hit entity stays where it is.
            boolean pullEntities;

            {// instance initializer
                // this is the event that will be used as the EnchantType<T> event type
                DefaultTriggers.PROJECTILE_HIT_TRIGGER.registerEnchant(this, (eventData) -> eventData, null);

                applicableTypes.add("BOW");                       // the item types this enchantment can be applied to
                classification = "Velocity";                      // the classification of the enchantment
                enchantmentChance = 10;
                description = "Launches player towards hit block/entity.";// the description of the enchantment - give a visual indicator of what the enchant does!
                usage = "Shoot a projectile.";                    // the description of how to use the enchantment (move mouse, press shift, etc.)
                velocityMultiplier = 0.8f;                        // the following lines set the default values of the configuration variables
                velocityBase = 1.0f;
                upwardsPullBase = 0.3f;
                upwardsPullMultiplier = 0.0f;
                pullEntities = true;
            }

            @Override
            protected void onEnchantTrigger(LivingEntity enchantHolder, ProjectileHitEvent data, int level, ItemStack enchantedItem) {
                // the method where the actual enchantment functionality is implemented

                Location srcLoc;
                // A hit entity takes precedence over the hit block as the pull target. Level 2
                // gives a speed of 1.0 + 0.8 * 2 = 2.6 toward it, plus 0.3 upward, because
                // upwardsPullMultiplier defaults to 0.
                if (data.getHitEntity() != null) srcLoc = data.getHitEntity().getLocation();
                else srcLoc = data.getHitBlock().getLocation();
                // set velocity of entity towards hit location
                enchantHolder.setVelocity(EnchantUtil.subtractAndNormalize(srcLoc, enchantHolder.getLocation()).multiply(velocityBase + velocityMultiplier * level).add(new Vector(0F, upwardsPullBase + level * upwardsPullMultiplier, 0F)));
                // Resetting the fall distance means the landing after the pull is not measured
                // from any height lost before the shot.
                enchantHolder.setFallDistance(0);
                // Pulling the hit entity requires pullEntities and canAttack. It runs one tick
                // later, toward where the shooter is at that moment, from srcLoc captured at the
                // hit, and at the same speed as the shooter's pull.
                if (data.getHitEntity() != null && pullEntities && EnchantUtil.canAttack(enchantHolder, data.getHitEntity(), EntityDamageEvent.DamageCause.MAGIC)) {
                    new BukkitRunnable() {
                        @Override
                        public void run() { // pull the hit entity on the next tick
                            data.getHitEntity().setVelocity(enchantHolder.getLocation().toVector().subtract(srcLoc.toVector()).normalize()
                                    .multiply(velocityBase + velocityMultiplier * level));
                            data.getHitEntity().setFallDistance(0);
                        }
                    }.runTaskLater(CustomEnchantsMain.this, 1L);
                }
            }
        });

        // One ambient armor enchant per effect, each named by createAmbientPotionEnch.
        metricEnchantList.add(createAmbientPotionEnch(PotionEffectType.SPEED));
        metricEnchantList.add(createAmbientPotionEnch(PotionEffectType.FAST_DIGGING));
        metricEnchantList.add(createAmbientPotionEnch(PotionEffectType.JUMP));
        metricEnchantList.add(createAmbientPotionEnch(PotionEffectType.REGENERATION));
        metricEnchantList.add(createAmbientPotionEnch(PotionEffectType.NIGHT_VISION));
        metricEnchantList.add(createAmbientPotionEnch(PotionEffectType.HEALTH_BOOST));
        metricEnchantList.add(createAmbientPotionEnch(PotionEffectType.SATURATION));
        metricEnchantList.add(createAmbientPotionEnch(PotionEffectType.LUCK));
        // One attack-applied weapon enchant per effect, each named by createPotionApplierEnch.
        metricEnchantList.add(createPotionApplierEnch(PotionEffectType.HUNGER));
        metricEnchantList.add(createPotionApplierEnch(PotionEffectType.WEAKNESS));
        metricEnchantList.add(createPotionApplierEnch(PotionEffectType.POISON));
        metricEnchantList.add(createPotionApplierEnch(PotionEffectType.GLOWING));
        metricEnchantList.add(createPotionApplierEnch(PotionEffectType.UNLUCK));

        // new enchant {Bounce} - uses the Q item drop as its trigger
        metricEnchantList.add(new EnchantType<PlayerDropItemEvent>("Bounce", 3, "bounceBase", "bounceMultiplier", "forwardPushBase", "forwardPushMultiplier") {

            private float bounceBase = 0.3f;
            private float bounceMultiplier = 0.3f;
            private float forwardPushBase = 0.2f;
            private float forwardPushMultiplier = 0.2f;

            {
                // The drop event itself is passed as the data so onEnchantTrigger can cancel it;
                // ACTIVE_ITEMS decides which carried items count.
                DefaultTriggers.Q_DROP_ITEM_TRIGGER.registerEnchant(this, playerDropItemEvent -> playerDropItemEvent, EnchantBinding.ACTIVE_ITEMS);
                applicableTypes.add("BOOTS");
                classification = "Velocity";
                enchantmentChance = 10;
                description = "Bounce away from the ground, with a slight forward push.";
                usage = "Drop any item with Q while not in inventory.";
            }

            // Returns a vertical unit push: +1 when the block below the feet is solid, -1 when the
            // block above is solid, and 0 when both or neither are; x and z stay 0.
            private Vector getPush(Location location) {
                int xPush = 0, yPush = 0, zPush = 0;
                if (location.getWorld().getBlockAt(location.getBlockX(), location.getBlockY() + 1, location.getBlockZ()).getType().isSolid())
                    yPush--;
                if (location.getWorld().getBlockAt(location.getBlockX(), location.getBlockY() - 1, location.getBlockZ()).getType().isSolid())
                    yPush++;

                return new Vector(xPush, yPush, zPush);
            }

            @Override
            protected void onEnchantTrigger(LivingEntity enchantHolder, PlayerDropItemEvent data, int level, ItemStack enchantedItem) {
                // Cancelling the drop keeps the item with the player, so Q works purely as the
                // bounce key.
                data.setCancelled(true);
                enchantHolder.setFallDistance(0);

                // Level 2 with the defaults gives an upward bounce of 0.3 + 0.3 * 2 = 0.9 when
                // standing on solid ground, and a forward push of 0.2 + 0.2 * 2 = 0.6 along the
                // look direction.
                Vector pushVector = getPush(enchantHolder.getLocation()).multiply(bounceBase + level * bounceMultiplier);
                Vector directionModifyVector = enchantHolder.getLocation().getDirection().multiply(forwardPushBase + level * forwardPushMultiplier);

                if (pushVector.lengthSquared() > 0) { // zero when there is either no solid block or solid blocks both above and below
                    pushVector = enchantHolder.getVelocity().add(pushVector);

                    // The forward push is added unless the new velocity points nearly opposite the
                    // look direction, where the cosine is -0.8 or lower (roughly 143 degrees or
                    // more apart).
                    if (pushVector.clone().normalize().dot(directionModifyVector.clone().normalize()) > -0.8)
                        pushVector.add(directionModifyVector);

                    enchantHolder.setVelocity(pushVector);
                }
            }
        });

        // new enchant: {Inferno}
        metricEnchantList.add(new SwitchableUpdatingEnchantType<Object>("Inferno", 5, 10, 0, new String[]{"chargeRateBase", "chargeRateMultiplier", "radiusBase", "radiusMultiplier", "fireSpawnChance"}) {
            float chargeRateBase = 3.0f;
            float chargeRateMultiplier = 1.2f;
            float radiusBase = 1.0f;
            float radiusMultiplier = 1.4f;
            float fireSpawnChance = 0.8f;

            {
                // Sneaking with the chestplate among the active items switches this type on;
                // charging and the burst happen in onEnchantExecuteCycle.
                DefaultTriggers.SNEAK_TOGGLE_TRIGGER.registerNoDataEnchant(this, EnchantBinding.ACTIVE_ITEMS);
                applicableTypes.add("CHESTPLATE");
                classification = "Primary";
                enchantmentChance = 10;
                description = "After the player is inflamed, a fireball will explode around the player, damaging nearby entities.";
                usage = "Hold SHIFT.";
            }

            @Override
            protected void onEnchantExecuteCycle(LivingEntity enchantHolder, Object data, int level, ItemStack enchantedItem, SwitchableUpdatingEnchantType.PersistentData persistentData) {
                // The charge is kept as an Integer in persistentData.data across cycles; a null on
                // the first cycle counts as 0.
                int chargeLevel = persistentData.data == null ? 0 : (int) persistentData.data;
                // Once charge is above zero, attackable living entities within a cube of half-size
                // radius (2.4 at level 1) take 2 damage each, and with an 80% default chance are
                // set on fire for as many ticks as the current charge. At zero charge the holder's
                // fire is put out.
                if (chargeLevel > 0) {
                    float radius = radiusBase + level * radiusMultiplier;
                    Collection<Entity> entityList = enchantHolder.getNearbyEntities(radius, radius, radius);
                    for (Entity entity : entityList) {
                        if (entity instanceof LivingEntity && EnchantUtil.canAttack(enchantHolder, entity, EntityDamageEvent.DamageCause.CUSTOM)) {
                            if (Math.random() < fireSpawnChance) entity.setFireTicks(chargeLevel);
                            ((LivingEntity) entity).damage(2, enchantHolder);
                        }
                    }
                } else
                    enchantHolder.setFireTicks(0);

                // The compound assignment truncates to int, so at level 1 each step adds (int) 4.2
                // = 4 and charge reaches 100 on the 25th cycle. Reaching 100 switches the type off
                // with a sound and an explosion particle, and resets the charge.
                chargeLevel += chargeRateBase + level * chargeRateMultiplier;
                if (chargeLevel >= 100) {
                    toggleOff(enchantHolder, enchantedItem);
                    enchantHolder.getWorld().playSound(enchantHolder.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 1.0f, 0.5f);
                    enchantHolder.getWorld().spawnParticle(Particle.EXPLOSION_LARGE, enchantHolder.getLocation(), 1);
                    enchantHolder.setFireTicks(0);
                    chargeLevel = 0;
                } else
                    enchantHolder.getWorld().spawnParticle(Particle.FLAME, enchantHolder.getLocation().add(0, 1.5, 0), 2);
                // Storing the value back, including the reset to 0, lets the next activation start
                // from an empty charge.
                persistentData.data = chargeLevel;
            }
        });

        // new enchant: {RepelForce}
        metricEnchantList.add(new SwitchableUpdatingEnchantType<Object>("RepelForce", 5, 10, 0, new String[]{"chargeRateBase", "chargeRateMultiplier", "distanceBase", "distanceMultiplier", "repelPowerBase", "repelPowerMultiplier", "upwardsRepelBoostBase", "upwardsRepelBoostMultiplier"}) {
            float chargeRateBase = 20.0f;
            float chargeRateMultiplier = 0.0f;
            float distanceBase = 2.0f;
            float distanceMultiplier = 1.5f;
            float repelPowerBase = 0.5f;
            float repelPowerMultiplier = 0.3f;
            float upwardsRepelBoostBase = 0.4f;
            float upwardsRepelBoostMultiplier = 0.6f;

            {
                // Sneaking with the chestplate among the active items switches the charge on.
                DefaultTriggers.SNEAK_TOGGLE_TRIGGER.registerNoDataEnchant(this, EnchantBinding.ACTIVE_ITEMS);
                applicableTypes.add("CHESTPLATE");
                classification = "Primary";
                enchantmentChance = 4;
                description = "After a short charge, nearby entities will be thrown into the air.";
                usage = "Hold SHIFT and wait for charge.";
            }

            @Override
            protected void onEnchantExecuteCycle(LivingEntity enchantHolder, Object data, int level, ItemStack enchantedItem, SwitchableUpdatingEnchantType.PersistentData persistentData) {
                int chargeLevel = persistentData.data == null ? 0 : (int) persistentData.data;

                // Charge is truncated to int as in Inferno; with the defaults it rises by 20 at
                // any level, so the repel fires on the fifth cycle and the type switches itself
                // off. Until then each cycle plays a cloth-step sound.
                chargeLevel += chargeRateBase + level * chargeRateMultiplier;

                if (chargeLevel >= 100) {
                    toggleOff(enchantHolder, enchantedItem);
                    enchantHolder.getWorld().playSound(enchantHolder.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 1.0f, 0.5f);
                    // Level 2 gives a reach of 2 + 1.5 * 2 = 5 in each direction, a push of 0.5 +
                    // 0.3 * 2 = 1.1 away from the holder and an upward boost of 0.4 + 0.6 * 2 =
                    // 1.6, all added to the entity's current velocity.
                    float distance = distanceBase + level * distanceMultiplier;
                    for (Entity entity : enchantHolder.getNearbyEntities(distance, distance, distance)) {
                        if (EnchantUtil.canAttack(enchantHolder, entity, EntityDamageEvent.DamageCause.MAGIC)) {
                            Vector directionVector = entity.getLocation().toVector().subtract(enchantHolder.getLocation().toVector());
                            // Without this, normalizing a zero-length vector would divide by zero
                            // and give NaN components.
                            if (directionVector.lengthSquared() == 0)
                                directionVector.setY(repelPowerBase + level * repelPowerMultiplier); // in case the entity is exactly in the center of the user
                            entity.setVelocity(directionVector.normalize()
                                    .multiply(repelPowerBase + level * repelPowerMultiplier)
                                    .add(new Vector(0, upwardsRepelBoostBase + level * upwardsRepelBoostMultiplier, 0))
                                    .add(entity.getVelocity()));
                        }
                    }
                } else
                    enchantHolder.getWorld().playSound(enchantHolder.getLocation(), Sound.BLOCK_CLOTH_STEP, 1.0f, 0.5f);

                persistentData.data = chargeLevel;
            }
        });

        // Replaces the drops of mapped block types with one smelted item, running on the drop
        // trigger that follows a main-hand block break.
        metricEnchantList.add(new EnchantType<ItemDropAfterBlockBreakEvent>("Auto-Smelt", 1, "materialsToDropsMapping") {

            // The configuration key; loadValue reads the pairs under it into materialsToDrops, and
            // saveValue writes them back from there.
            Map<String, String> materialsToDropsMapping;
            // The map that lookups use, seeded with gold and iron ore; config pairs are added on
            // load and replace a default with the same source.
            Map<Material, Material> materialsToDrops;

            {
                materialsToDropsMapping = new HashMap<>();
                materialsToDrops = new HashMap<>();

                // triggered by the block drops after the break event has been processed
                DefaultTriggers.BLOCK_BREAK_ITEM_DROP_TRIGGER.registerEnchant(this, blockBreakEvent -> blockBreakEvent, EnchantBinding.MAIN_HAND);
                applicableTypes.add("PICKAXE");
                classification = "DropModifier";
                materialsToDrops.put(Material.GOLD_ORE, Material.GOLD_INGOT);
                materialsToDrops.put(Material.IRON_ORE, Material.IRON_INGOT);
                enchantmentChance = 10;
                description = "Broken ores will drop already smelted items.";
                usage = "(Ambient)";
            }

            @Override
            protected void onEnchantTrigger(LivingEntity enchantHolder, ItemDropAfterBlockBreakEvent data, int level, ItemStack enchantedItem) {
                // When the broken block type has a mapping, all drops are replaced by a single
                // item of the mapped type, so iron ore yields one iron ingot; unmapped blocks keep
                // their normal drops.
                Material itemDrop = materialsToDrops.get(data.getBlock().getType());
                if (itemDrop != null) {
                    data.getDrops().clear();
                    data.getDrops().add(new ItemStack(itemDrop));
                }
            }

            // An unknown material name is logged and returns null, so that one pair is skipped
            // while the rest still load.
            private Material getMat(String name) {
                try {
                    return Material.valueOf(name);
                } catch (IllegalArgumentException ex) {
                    CustomEnchantsMain.this.getLogger().log(Level.WARNING, "Cannot find material \"" + name + "\" for " + "AutoSmelt enchantment. Skipping material pair.");
                    return null;
                }
            }

            @Override
            //example of custom field loading from configuration.yml
            protected Object loadValue(Class<?> cl, ConfigurationSection section, String path) {
                // Keys under materialsToDropsMapping are source material names and the values are
                // results, for example IRON_ORE: IRON_INGOT; a pair with either name unknown is
                // skipped.
                if (path.equals("materialsToDropsMapping")) {
                    ConfigurationSection materialSection = section.getConfigurationSection("materialsToDropsMapping");
                    for (String materialName : materialSection.getKeys(false)) {
                        Material key = getMat(materialName);
                        Material val = getMat(materialSection.getString(materialName));
                        if (key == null || val == null) continue;
                        materialsToDrops.put(key, val);
                    }
                    return new HashMap<>();
                }
                return super.loadValue(cl, section, path);
            }

            @Override
            //example of custom field saving to configuration.yml
            protected void saveValue(ConfigurationSection section, String path, Object value) {
                // Saving writes each live pair as materialsToDropsMapping.<source> = <result> by
                // enum name, ignoring the passed value; other paths go to the superclass.
                if (path.equals("materialsToDropsMapping"))
                    for (Map.Entry<Material, Material> entry : materialsToDrops.entrySet())
                        section.set("materialsToDropsMapping." + entry.getKey().name(), entry.getValue().name());
                else super.saveValue(section, path, value);
            }
        });

        // Registers no shared trigger. The listener below fires it at MONITOR priority, after
        // handlers at lower priorities have had their chance to change the drop list.
        metricEnchantList.add(new EnchantType<ItemDropAfterBlockBreakEvent>("Auto-Pickup", 1) {
            {
                applicableTypes.add("TOOL");
                classification = "Misc";
                description = "Broken blocks will automatically appear in player's inventory.";
                usage = "(Ambient)";

                // Kept in a local because inside the anonymous Listener, `this` would refer to the
                // listener rather than the enchant.
                EnchantType<ItemDropAfterBlockBreakEvent> thisEnchantType = this;
                Listener autoPickupHandler = new Listener() {

                    @EventHandler(priority = EventPriority.MONITOR)
                    public void afterDropsModified(ItemDropAfterBlockBreakEvent event) {
                        EnchantHandler.triggerEnchant(event.getPlayer(), thisEnchantType, event, event.getPlayer().getInventory().getItemInMainHand());
                    }
                };
                Bukkit.getPluginManager().registerEvents(autoPickupHandler, CustomEnchantsMain.this);

                enchantmentChance = 10;
            }

            @Override
            protected void onEnchantTrigger(LivingEntity enchantHolder, ItemDropAfterBlockBreakEvent data, int level, ItemStack enchantedItem) {
                // addItem returns the stacks that did not fit, which are dropped at the player's
                // feet. Clearing the drop list afterwards stops the block's drops from spawning in
                // the world as well. Non-human holders leave the drops untouched.
                if (enchantHolder instanceof HumanEntity) {
                    for (ItemStack unplaced : ((HumanEntity) enchantHolder).getInventory().addItem(data.getDrops().toArray(new ItemStack[0])).values())
                        enchantHolder.getLocation().getWorld().dropItemNaturally(enchantHolder.getLocation(), unplaced);
                    data.getDrops().clear();
                }
            }
        });

        // new enchant: {Target Explosion}
        metricEnchantList.add(new SwitchableUpdatingEnchantType<Pair<ProjectileLaunchEvent, ProjectileHitEvent>>("Target-Explosion", 3, 2, new String[]{"fireExplosion", "explosionPowerBase", "explosionPowerMultiplier", "flyingParticleCount"}) {
            Particle particle = Particle.FLAME;
            boolean fireExplosion = true;
            float explosionPowerBase = 0.6f;
            float explosionPowerMultiplier = 0.4f;
            int flyingParticleCount = 3;

            // A predicate that accepts any holder and item, handed with both kinds of trigger
            // data.
            final BiFunction<LivingEntity, ItemStack, Boolean> alwaysEnabled = (ent, item) -> true;

            {
                applicableTypes.add("BOW");
                classification = "Primary";
                description = "Launched projectiles cause an explosion wherever they land.";
                usage = "Launch a projectile.";

                // Launch is bound to the primary projectile weapon, while hit has no binding.
                // alwaysEnabled always returns true.
                DefaultTriggers.PROJECTILE_LAUNCH_TRIGGER.registerEnchant(this, (e) -> new SwitchableEnchantType.EnchantTriggerData<>(alwaysEnabled, true, new Pair<>(e, null)), EnchantBinding.PRIMARY_PROJECTILE_WEAPON);
                // A hit reaches the type as a pair whose launch half is null, and toggleOn uses
                // the null hit half to tell a launch from a hit.
                DefaultTriggers.PROJECTILE_HIT_TRIGGER.registerEnchant(this, (e) -> new SwitchableEnchantType.EnchantTriggerData<>(alwaysEnabled, true, new Pair<>(null, e)), null);
                enchantmentChance = 6;
            }

            // While the type is on, each cycle spawns flame particles at the projectile, found
            // through the launch event stored in the data pair.
            @Override
            protected void onEnchantExecuteCycle(LivingEntity enchantHolder, Pair<ProjectileLaunchEvent, ProjectileHitEvent> data, int level, ItemStack enchantedItem, PersistentData persistentData) {
                enchantHolder.getWorld().spawnParticle(particle, data.getKey().getEntity().getLocation(), flyingParticleCount);
            }

            // The data nests the predicate with the launch/hit pair, so the hit event sits at
            // getValue().getValue(). A launch (null hit) switches the type on through the
            // superclass; a hit switches it off and explodes at the projectile with power 0.6 +
            // 0.4 * level, giving 1.8 at level 3, with fire while fireExplosion is true.
            @Override
            protected void toggleOn(LivingEntity enchantHolder, Pair<BiFunction<LivingEntity, ItemStack, Boolean>, Pair<ProjectileLaunchEvent, ProjectileHitEvent>> data, int level, ItemStack enchantedItem) {
                if (data.getValue().getValue() == null) {
                    super.toggleOn(enchantHolder, data, level, enchantedItem);
                } else {
                    toggleOff(enchantHolder, enchantedItem);
                    Location projLoc = data.getValue().getValue().getEntity().getLocation();
                    projLoc.getWorld().createExplosion(projLoc, explosionPowerBase + level * explosionPowerMultiplier, fireExplosion);
                }
            }
        });

        metricEnchantList.add(new SwitchableUpdatingEnchantType<Object>("Item-Magnet", 3, 2, 0, new String[]{"velocityDropoffDistanceAmount", "itemVelocityBase", "itemVelocityMultiplier", "itemDistanceBase", "itemDistanceMultiplier"}) {
            float velocityDropoffDistanceAmount = 0.05f;
            double itemVelocityBase = 0.4f;
            double itemVelocityMultiplier = 0.2f;
            double itemDistanceBase = 5f;
            double itemDistanceMultiplier = 5f;

            {
                // Sneaking with the helmet among the active items switches the magnet on.
                DefaultTriggers.SNEAK_TOGGLE_TRIGGER.registerNoDataEnchant(this, EnchantBinding.ACTIVE_ITEMS);
                applicableTypes.add("HELMET");
                enchantmentChance = 10;
                classification = "Misc";
                description = "Nearby items are pulled towards the player.";
                usage = "Hold SHIFT.";
            }

            @Override
            protected void onEnchantExecuteCycle(LivingEntity enchantHolder, Object data, int level, ItemStack enchantedItem, SwitchableUpdatingEnchantType.PersistentData persistentData) {
                // Level 1 gives a search box of 5 + 5 = 10 blocks in each direction and a base
                // speed of 0.4 + 0.2 = 0.6.
                double distance = itemDistanceBase + level * itemDistanceMultiplier;
                double velocityBase = itemVelocityBase + level * itemVelocityMultiplier;
                // The setting is squared to 0.0025, and the speed falls linearly with the squared
                // distance from the eyes: at a squared distance of 64 it is 0.6 - 64 * 0.0025 =
                // 0.44.
                float dropOff = velocityDropoffDistanceAmount * velocityDropoffDistanceAmount;
                Location enchLoc = enchantHolder.getEyeLocation();
                for (Entity nearby : enchantHolder.getNearbyEntities(distance, distance, distance)) {
                    if (nearby instanceof Item) {
                        double distSq = enchLoc.distanceSquared(nearby.getLocation());
                        double entityVelocity = velocityBase - distSq * dropOff;
                        if (2 > distSq) entityVelocity = 0;
                        // An item within 1 block is skipped; the others are still pulled.
                        if (1 > distSq) continue;
                        // Any remaining item below a squared distance of 4, including the 1 to 2
                        // band set to 0 just above, moves at 0.3; items farther out keep the
                        // fall-off speed.
                        if (4 > distSq) entityVelocity = 0.3;
                        // The direction runs from the item toward the holder's eyes, scaled by the
                        // chosen speed.
                        nearby.setVelocity(EnchantUtil.subtractAndNormalize(enchLoc, nearby.getLocation()).multiply(entityVelocity));
                    }
                }
            }
        });

        metricEnchantList.add(new SwitchableUpdatingEnchantType<Object>("Tornado", 5, 5, 0, new String[]{"entityDistanceBase", "entityDistanceMultiplier", "entityHeightDistanceBase", "entityHeightDistanceMultiplier", "updateEvery"}) {

            // Crossed with each entity's outward direction to get a sideways, circling direction.
            private final Vector UP_VEC = new Vector(0, 1, 0);

            // State for one use of the tornado, stored in persistentData: the cycle count and the
            // set of entities chosen at the last refresh.
            class Data {
                int count;
                Collection<Entity> nearbyDamagableEntities = new HashSet<>();
            }

            double entityDistanceBase = 5.0; // the horizontal distance within which entities are affected by the tornado
            double entityDistanceMultiplier = 5.0; // the level variable, multiplied by this value, is added to the base distance
            double entityHeightDistanceBase = 4;
            double entityHeightDistanceMultiplier = 2.0;
            int updateEvery = 10;

            {
                DefaultTriggers.SNEAK_TOGGLE_TRIGGER.registerNoDataEnchant(this, EnchantBinding.ACTIVE_ITEMS);
                applicableTypes.add("CHESTPLATE");
                classification = "Primary";
                enchantmentChance = 3;
                description = "Any nearby, damageable entities will be thrown around the wearer.";
                usage = "Hold SHIFT.";
            }

            @Override
            protected void onEnchantExecuteCycle(LivingEntity enchantHolder, Object data, int level, ItemStack enchantedItem, SwitchableUpdatingEnchantType.PersistentData persistentData) {
                // The cast relies on createPersistentData below having stored a Data object.
                Data tornadoData = (Data) persistentData.data;

                // The sound plays on cycles 0, 3, 6 and so on, checked before the count is
                // incremented.
                if (tornadoData.count % 3 == 0) enchantHolder.getWorld().playSound(enchantHolder.getLocation(), Sound.ENTITY_BLAZE_SHOOT, 3.0f, 0.5f);

                // The post-increment means the entity set is rebuilt on cycles 0, 10, 20 with the
                // default updateEvery and reused in between. Level 1 searches 10 blocks sideways
                // and 6 vertically. Entities that are not living are included without a check,
                // while living ones need canAttack.
                if (tornadoData.count++ % updateEvery == 0) {
                    double distance = entityDistanceBase + level * entityDistanceMultiplier; // x/z distance
                    tornadoData.nearbyDamagableEntities.clear();
                    for (Entity nearby : enchantHolder.getNearbyEntities(distance, entityHeightDistanceBase + level * entityHeightDistanceMultiplier, distance))
                        if (!(nearby instanceof LivingEntity) || EnchantUtil.canAttack(enchantHolder, nearby, EntityDamageEvent.DamageCause.MAGIC))
                            tornadoData.nearbyDamagableEntities.add(nearby);
                }

                for (Entity nearby : tornadoData.nearbyDamagableEntities) {
                    // The cross product of the outward direction with straight up is horizontal
                    // and tangent to the circle, so entities orbit the holder at up to unit speed
                    // with 0.3 added upward; fall distance is cleared so they land without damage.
                    nearby.setVelocity(EnchantUtil.subtractAndNormalize(nearby.getLocation(), enchantHolder.getLocation()).crossProduct(UP_VEC).add(new Vector(0, 0.3, 0)));
                    nearby.setFallDistance(0f);
                }
            }

            // Supplies the Data object that onEnchantExecuteCycle casts persistentData.data to.
            @Override
            protected SwitchableUpdatingEnchantType.PersistentData createPersistentData() {
                return new PersistentData(new Data());
            }
        });

        metricEnchantList.add(new SwitchableUpdatingEnchantType<Object>("Ally-Heal", 5, 5, new String[]{"transferHealthBase", "transferHealthModifier", "healthDisappearBase", "healthDisappearMultiplier", "distanceBase", "distanceModifier", "updateEvery"}) {

            // Cycle count plus the allies chosen at the last refresh.
            class Data {
                int count;
                Collection<Entity> nearbyEntities;
            }

            float transferHealthBase = 0.8f;
            float transferHealthModifier = 0.6f;
            float healthDisappearBase = 0.12f;
            float healthDisappearMultiplier = -0.04f;
            float distanceBase = 5.0f;
            float distanceModifier = 3.0f;
            int updateEvery = 10;

            {
                // Sneaking with the chestplate among the active items switches the healing on.
                DefaultTriggers.SNEAK_TOGGLE_TRIGGER.registerNoDataEnchant(this, EnchantBinding.ACTIVE_ITEMS);
                applicableTypes.add("CHESTPLATE");
                classification = "Primary";
                enchantmentChance = 10;
                description = "Health is transferred from the player to any nearby allies.";
                usage = "Hold SHIFT.";
            }

            @Override
            protected void onEnchantExecuteCycle(LivingEntity enchantHolder, Object data, int level, ItemStack enchantedItem, SwitchableUpdatingEnchantType.PersistentData persistentData) {
                // The lost amount shrinks with level: 0.12 - 0.04 = 0.08 at level 1, 0 at level 3
                // and -0.08 at level 5, while the amount given is 1.4 at level 1.
                float healthToTransfer = transferHealthBase + level * transferHealthModifier;
                float healthToDisappear = healthDisappearBase + level * healthDisappearMultiplier;

                Data healData = (Data) persistentData.data;

                // The post-increment rebuilds the ally list on cycles 0, 10, 20 with the default
                // updateEvery; cycles in between reuse it, so an ally who since reached full
                // health gets 0.
                if (healData.count++ % updateEvery == 0) {
                    float distance = distanceBase + level * distanceModifier;
                    healData.nearbyEntities = enchantHolder.getNearbyEntities(distance, distance, distance);
                    // keep only living allies that are not at full health
                    healData.nearbyEntities.removeIf(nearby -> {
                        if (nearby instanceof LivingEntity && !EnchantUtil.canAttack(enchantHolder, nearby)) {
                            LivingEntity livingEntity = (LivingEntity) nearby;
                            return livingEntity.getHealth() >= livingEntity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
                        }
                        return true;
                    });
                }

                // The amount is split evenly, for example 1.4 across two allies is 0.7 each.
                float healthToTransferPerEntity = healthToTransfer / healData.nearbyEntities.size();

                float healthTransferred = 0.0f;

                for (Entity entity : healData.nearbyEntities) {
                    LivingEntity livingEntity = (LivingEntity) entity;
                    // Each ally receives its share minus the lost amount, capped at the health it
                    // is missing, and the holder is damaged by what the allies actually gained. At
                    // level 1 with two injured allies, each gains 0.62 and the holder loses 1.24.
                    // At level 5 the negative loss lets allies gain more than the holder gives.
                    double transferAmount = Math.min(livingEntity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue() - livingEntity.getHealth(), healthToTransferPerEntity - healthToDisappear);
                    healthTransferred += Math.min(healthToTransferPerEntity, transferAmount);
                    livingEntity.setHealth(livingEntity.getHealth() + transferAmount);
                }
                enchantHolder.damage(healthTransferred);
            }

            @Override
            protected SwitchableUpdatingEnchantType.PersistentData createPersistentData() {
                return new PersistentData(new Data());
            }
        });

        metricEnchantList.add(new EnchantType<Block>("Block-Explosion", 3, "explosionRadiusBase", "explosionRadiusMultiplier") {

            float explosionRadiusBase = 0.0f;
            float explosionRadiusMultiplier = 1.0f;

            {
                // Main-hand block breaks trigger the enchant, with the broken block passed as the
                // data.
                DefaultTriggers.BLOCK_BREAK_TRIGGER.registerEnchant(this, BlockEvent::getBlock, EnchantBinding.MAIN_HAND);
                applicableTypes.add("PICKAXE");
                classification = "Primary";
                enchantmentChance = 10;
                description = "An explosion occurs whenever a block is broken, breaking nearby blocks.";
                usage = "(Ambient)";
            }

            // Blocks are kept while rand squared stays at or below 1 over their squared distance
            // from the centre, plus 0.2. A squared distance of 1 or less is always kept, since
            // rand squared is below 1; at a squared distance of 4 the limit is 0.45, so a block
            // survives about two times in three.
            private void breakBlock(Player player, Block block, Block original) {
                double rand = Math.random();
                if (rand * rand > ((1.0 / block.getLocation().distanceSquared(original.getLocation())) + 0.2)) return;
                EnchantUtil.breakBlock(player, block);
            }

            // Turns an offset into a negative bound: a positive base is negated, the size is
            // divided by (-|base| - 1), truncated and reduced by 1. With size 1, offset 0 gives -2
            // (range -1 to 1) and offset ±1 gives -1 (only 0).
            int getBounds(double explosionSize, int base) {
                return (int) (explosionSize / (((base > 0 ? -base : base) - 1))) - 1;
            }

            @Override
            protected void onEnchantTrigger(LivingEntity enchantHolder, Block data, int level, ItemStack enchantedItem) {

                // The type is disabled while it breaks the surrounding blocks itself and enabled
                // again before the particle is shown.
                setEnabled(false);

                // The cast requires the holder to be a player, which breakBlock needs.
                Player player = (Player) enchantHolder;

                // The size is 0 + 1 * level, so at level 3 x runs from -3 to 3, while y and z
                // shrink by the getBounds rule as the preceding offset grows.
                double explosionSize = explosionRadiusBase + level * explosionRadiusMultiplier;
                for (int x = (int) -explosionSize; explosionSize >= x; x++)
                    for (int y = getBounds(explosionSize, x) + 1, yBounds = -getBounds(explosionSize, x); yBounds > y; y++)
                        for (int z = getBounds(explosionSize, y) + 1, zBounds = -getBounds(explosionSize, y); zBounds > z; z++)
                            breakBlock(player, data.getRelative(x, y, z), data);

                setEnabled(true);

                Particle particle;
                // With the defaults, level 3 (size 3) shows the huge explosion, level 2 the large
                // one and level 1 the normal one.
                if (explosionSize >= 2.4) particle = Particle.EXPLOSION_HUGE;
                else if (explosionSize > 1) particle = Particle.EXPLOSION_LARGE;
                else particle = Particle.EXPLOSION_NORMAL;
                data.getWorld().spawnParticle(particle, data.getLocation(), 1);
            }
        });

        metricEnchantList.add(new EnchantType<BlockBreakEvent>("Lumber", 3, "maxTreeSizeBase", "maxTreeSizeMultiplier") {

            int maxTreeSizeBase = 25;
            int maxTreeSizeMultiplier = 75;

            {
                // Main-hand block breaks trigger the enchant, passing the break event so it can be
                // cancelled.
                DefaultTriggers.BLOCK_BREAK_TRIGGER.registerEnchant(this, EnchantBinding.MAIN_HAND);
                applicableTypes.add("AXE");
                classification = "Primary";
                description = "Breaking a part of a tree will break the entire tree. If the tree is too large, the top part of the tree will be removed instead.";
                enchantmentChance = 10;
                usage = "(Ambient)";
            }

            // Only LOG and LEAVES count as tree blocks.
            boolean isTree(Block block) {
                switch (block.getType()) {
                    case LOG:
                    case LEAVES: return true;
                    default: return false;
                }
            }

            @Override
            protected void onEnchantTrigger(LivingEntity enchantHolder, BlockBreakEvent data, int level, ItemStack enchantedItem) {

                // Breaks that are not tree blocks leave the event and the tool untouched.
                if (!isTree(data.getBlock())) return;

                setEnabled(false);

                // The original break is cancelled, and the blocks, including the one hit if it
                // lies inside the cube, are broken through EnchantUtil.breakBlock instead.
                data.setCancelled(true);
                Player player = (Player) enchantHolder;
                // The loop climbs while the next block up is a tree block, so top ends on the
                // first non-tree block above the column.
                Block top = data.getBlock();
                while (isTree(top = top.getRelative(0, 1, 0)));

                // Level 1 allows 25 + 75 = 100 blocks, giving a cube edge of (int) 4.64 = 4 and a
                // half-edge of 2; level 3 allows 250, giving an edge of 6 and a half-edge of 3.
                int maxBlockCount = maxTreeSizeBase + level * maxTreeSizeMultiplier;
                int maxCubeLength = (int) Math.pow(maxBlockCount, 1.0 / 3.0);
                short blocksBroken = 0;
                int maxCubeHalfLength = maxCubeLength / 2;

                // A tree shorter than the cube edge is cleared from a cube centred halfway up its
                // trunk; a taller one only loses a cube-sized top section that reaches down from
                // top.
                if (top.getY() - data.getBlock().getY() < maxCubeLength) {
                    // the whole tree fits in the cube, centered halfway up the trunk
                    Location centerLoc = data.getBlock().getLocation().add(0, ((top.getY() - data.getBlock().getY()) / 2), 0);
                    for (Block block : EnchantUtil.getBlocksInCube(centerLoc.getWorld(), centerLoc.getBlockX() - maxCubeHalfLength, centerLoc.getBlockX() + maxCubeHalfLength,
                            centerLoc.getBlockY() - maxCubeHalfLength, centerLoc.getBlockY() + maxCubeHalfLength, centerLoc.getBlockZ() - maxCubeHalfLength,
                            centerLoc.getBlockZ() + maxCubeHalfLength)) {
                        if (isTree(block)) {
                            EnchantUtil.breakBlock(player, block);
                            blocksBroken++;
                        }
                    }
                } else {
                    for (Block block : EnchantUtil.getBlocksInCube(top.getWorld(), top.getX() - maxCubeHalfLength, top.getX() + maxCubeHalfLength,
                            top.getY() - maxCubeLength, top.getY(), top.getZ() - maxCubeHalfLength, top.getZ() + maxCubeHalfLength)) {
                        if (isTree(block)) {
                            EnchantUtil.breakBlock(player, block);
                            blocksBroken++;
                        }
                    }
                }
                // Outside creative mode, wear is the broken count divided by the Unbreaking level
                // plus 1, truncated to short: 12 blocks with Unbreaking II add 12 / 3 = 4. When
                // durability reaches the material maximum, the tool is removed from the main hand
                // with the break sound.
                if (player.getGameMode() != GameMode.CREATIVE) {
                    enchantedItem.setDurability((short) (enchantedItem.getDurability() + blocksBroken * (1.0 / (enchantedItem.getEnchantmentLevel(Enchantment.DURABILITY) + 1))));
                    if (enchantedItem.getDurability() >= enchantedItem.getType().getMaxDurability()) {
                        enchantHolder.getEquipment().setItemInMainHand(null);
                        enchantHolder.getWorld().playSound(enchantHolder.getLocation(), Sound.ENTITY_ITEM_BREAK, 1.0f, 1.0f);
                    }
                }
                // Re-enabled only on the tree path, since non-tree blocks returned before the type
                // was disabled.
                setEnabled(true);
            }
        });

        metricEnchantList.add(new EnchantType<ProjectileHitEvent>("Fuse", 3, "explosiveEntities", "explosiveMaterials", "explosionPowerBase", "explosionPowerMultiplier", "fireExplosion") {
            List<String> explosiveEntities;
            List<String> explosiveMaterials;
            float explosionPowerBase = 0.6f;
            float explosionPowerMultiplier = 0.4f;
            boolean fireExplosion = true;

            {
                // The null binding mirrors Grappling-Hook's PROJECTILE_HIT_TRIGGER registration.
                DefaultTriggers.PROJECTILE_HIT_TRIGGER.registerEnchant(this, null);
                applicableTypes.add("BOW");
                // Enum names matched ignoring case against the hit entity type or block material.
                explosiveEntities = Arrays.asList("MINECART_TNT", "CREEPER");
                explosiveMaterials = Collections.singletonList("TNT");
                enchantmentChance = 20;
                classification = "Misc";

                description = "Explosive blocks/entities will explode when they are hit by launched projectile.";
                usage = "Launch a projectile.";
            }

            @Override
            protected void onEnchantTrigger(LivingEntity enchantHolder, ProjectileHitEvent data, int level, ItemStack enchantedItem) {
                // An entity hit needs canAttack and a listed type, and a block hit needs canBreak
                // and a listed material. The block is set to air before the explosion, and in both
                // cases the projectile is removed. Level 2 gives power 0.6 + 0.4 * 2 = 1.4.
                if (data.getHitEntity() != null) {
                    if (EnchantUtil.canAttack(enchantHolder, data.getHitEntity()))
                        for (String entName : explosiveEntities)
                            if (entName.equalsIgnoreCase(data.getHitEntity().getType().name())) {
                                data.getHitEntity().getWorld().createExplosion(data.getHitEntity().getLocation(), explosionPowerBase + level * explosionPowerMultiplier, fireExplosion);
                                data.getEntity().remove();
                                break;
                            }
                } else if (data.getHitBlock() != null && EnchantUtil.canBreak(enchantHolder, data.getHitBlock())) {
                    for (String matName : explosiveMaterials) {
                        if (matName.equalsIgnoreCase(data.getHitBlock().getType().name())) {
                            data.getHitBlock().setType(Material.AIR);
                            data.getHitBlock().getWorld().createExplosion(data.getHitBlock().getLocation(),
                                    explosionPowerBase + level * explosionPowerMultiplier, fireExplosion);
                            data.getEntity().remove();
                            break;
                        }
                    }
                }
            }
        });

        metricEnchantList.add(new SwitchableUpdatingEnchantType<Object>("Glide", 3, 1, 0, new String[]{"upwardsPushBase", "upwardsPushMultiplier", "maximumUpwardsVelocity"}) {

            // The look direction is dotted with this to measure how steeply the player faces
            // downward.
            private final Vector DOWN_VEC = new Vector(0, -1, 0);

            float upwardsPushBase = 0.025f;
            float upwardsPushMultiplier = 0.04f;
            // A negative cap: the upward push can never lift vertical speed above -0.25, so the
            // glider keeps sinking by at least that much per tick.
            float maximumUpwardsVelocity = -0.25f;

            {
                DefaultTriggers.SNEAK_TOGGLE_TRIGGER.registerNoDataEnchant(this, EnchantBinding.ACTIVE_ITEMS);
                applicableTypes.add("LEGGINGS");
                classification = "Velocity";
                enchantmentChance = 10;
                description = "Downwards momentum is converted into forwards momentum; users will take fall damage based on their velocity, instead of how far they've fallen.";
                usage = "Hold SHIFT while mid air.";
            }

            // Anything other than AIR counts as ground, including water and plants.
            private boolean isGround(LivingEntity ent, int yOffset) {
                return ent.getLocation().add(0, yOffset, 0).getBlock().getType() != Material.AIR;
            }

            @Override
            protected void onEnchantExecuteCycle(LivingEntity enchantHolder, Object data, int level, ItemStack enchantedItem, SwitchableUpdatingEnchantType.PersistentData persistentData) {
                // The first cycle stores the current height as a Double, so the first drop
                // computed is 0.
                if (persistentData.data == null) persistentData.data = enchantHolder.getLocation().getY(); // set old y value

                // Gliding happens only while the block at the feet and the three below it are all
                // air.
                if (!isGround(enchantHolder, 0) && !isGround(enchantHolder, -1) && !isGround(enchantHolder, -2) && !isGround(enchantHolder, -3)) {
                    Vector directionVec = enchantHolder.getLocation().getDirection();
                    // A dot product above 0.9 means looking almost straight down (within about 26
                    // degrees), which skips the glide so the player can dive.
                    if (0.9 >= directionVec.dot(DOWN_VEC)) {
                        Vector glideVector = enchantHolder.getVelocity().add(new Vector(0, upwardsPushBase + level * upwardsPushMultiplier, 0));
                        if (glideVector.getY() > maximumUpwardsVelocity) glideVector.setY(maximumUpwardsVelocity);
                        // deltaHeight is the drop since the last cycle, and a quarter of it is
                        // added along the flattened look direction, so falling 0.4 adds 0.1 of
                        // forward speed.
                        double deltaHeight = (double) persistentData.data - enchantHolder.getLocation().getY();
                        directionVec.setY(0).normalize();
                        glideVector.setX(glideVector.getX() + (directionVec.getX() * deltaHeight / 4.0));
                        glideVector.setZ(glideVector.getZ() + (directionVec.getZ() * deltaHeight / 4.0));
                        enchantHolder.setVelocity(glideVector);
                    }
                    // The fall distance follows speed rather than height: a speed of 0.6 sets it
                    // to 3, so landing damage depends on how fast the glider moves.
                    enchantHolder.setFallDistance((float) (5.0 * enchantHolder.getVelocity().length()));
                    // The stored height updates only in this airborne branch, so after landing the
                    // next glide measures its first drop from the last airborne height.
                    persistentData.data = enchantHolder.getLocation().getY();
                } // else do nothing
            }
        });


        // Necromancy is built by its own class, which is given the plugin instance, and like the
        // others it is added to the metrics list.
        metricEnchantList.add(new NecromancerEnchant(this, "Necromancy", 5, 5, "entitySpawnRate", "spawnAmountBase", "spawnAmountMultiplier", "maxSpawnAmountBase", "maxSpawnAmountMultiplier"));

    }

}
