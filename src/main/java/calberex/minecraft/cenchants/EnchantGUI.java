package calberex.minecraft.cenchants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

import calberex.minecraft.cenchants.event.PlayerCustomEnchantEvent;
import calberex.minecraft.cenchants.handler.EnchantHandler;
import calberex.minecraft.cenchants.handler.EnchantUtil;
import calberex.minecraft.cenchants.types.EnchantType;
import calberex.minecraft.gui.BasicGUI;
import calberex.minecraft.gui.PageGUI;

/**
 * Represents the visual representation of an
 * enchanting table and its interactivity.
 */
public class EnchantGUI extends BasicGUI {

	// Stores the enchant-table.yml configuration file
	private static YamlConfiguration config;

	private int luckBonus;

	// Stores the List of classifications as supplier to
	// allow the switching of on/off buttons. Like this, we
	// don't have to know the type in order to get its
	// classification.
	private List<Supplier<String>> chosenClassifications = new ArrayList<>();

	// The item to be enchanted!
	private ItemStack enchantItem;

	// The player enchanting the item.
	private Player enchanter;

	// Stores the state of this GUI, so one can detect different
	// "reasons" of its inventory closing.
	private State state = State.ENCHANTING;

	// Stores the Location of this table; used for particle effects.
	private Location tableLocation;

	int preferredReturnSlot;

	/**
	 * Creates the enchanting GUI for the item in the enchanter's main hand.
	 *
	 * @param enchanter     The player who will enchant the provided item.
	 * @param tableLocation The location of the table being enchanted.
	 */
	public EnchantGUI(Player enchanter, Location tableLocation) {

		// init inventory
		super(ChatColor.GRAY.toString() + ChatColor.BOLD + "CUSTOM-ENCHANTMENTS", 9 * 5);

		// set luck bonus based on the amount of luck that the player has.
		luckBonus = (int) enchanter.getAttribute(Attribute.GENERIC_LUCK).getValue();

		this.enchanter = enchanter;
		this.tableLocation = tableLocation;

		// get and store the item in hand
		enchantItem = enchanter.getInventory().getItemInMainHand();
		preferredReturnSlot = enchanter.getInventory().getHeldItemSlot();

		// if the player is not holding anything, there is nothing
		// to enchant. notify the user.
		if (enchantItem.getType() == Material.AIR) {

			enchanter.sendMessage(ChatColor.RED + "You must hold an item to enchant it.");
			// FAILED is set before anything is taken from the player. open() refuses this state,
			// so the GUI never shows.
			state = State.FAILED;

			return;
		}

		// check if the item already has enchantments. if it does,
		// prompt the user that the item already has custom-enchantments.
		if (EnchantHandler.hasCustomEnchantments(enchantItem)) {

			enchanter.sendMessage(ChatColor.RED + "This item already has custom enchantments.");
			state = State.FAILED;

			return;
		}

		// remove the enchanting item from the player's hand while the table is open
		enchanter.getInventory().setItemInMainHand(null);

		// create inventory
		set(1, 9 * 0 + 4, enchanter.getLevel());
		set(2, 9 * 1 + 3, enchanter.getLevel());
		set(3, 9 * 1 + 5, enchanter.getLevel());
		set(4, 9 * 2 + 2, enchanter.getLevel());
		set(5, 9 * 2 + 6, enchanter.getLevel());
		set(6, 9 * 3 + 1, enchanter.getLevel());
		set(7, 9 * 3 + 7, enchanter.getLevel());
		set(8, 9 * 4 + 4, enchanter.getLevel());

		short stainedGlassDurability = 5; // lime
		ChatColor chatColor = ChatColor.GREEN;

		if (getTotalBonus() == 0) {

			stainedGlassDurability = 7; // gray
			chatColor = ChatColor.GRAY;

		} else if (getTotalBonus() < 0) {

			stainedGlassDurability = 14; // red
			chatColor = ChatColor.GRAY;
		}

		// luck bonus thing
		setItem(getInventory(), 36, getItem(chatColor + "Enchanting Bonus:", Material.STAINED_GLASS_PANE,
				stainedGlassDurability, ChatColor.GRAY + "Luck bonus:",
				((0 > luckBonus ? ChatColor.RED + " - " : (luckBonus == 0 ? ChatColor.GRAY : ChatColor.GREEN) + " + "))
						+ Math.abs(luckBonus)));

		// Create enchant item, this is what the player will click to enchant their
		// item.
		setItem(getInventory(), 9 * 2 + 4, enchantItem, (p, clicked, slot, clickType) -> {

			// The list is in selection order, oldest first, so its size is the number of
			// levels-per-enchant multiples charged.
			List<String> selected = getSelectedClassifications();

			// reminds the player that some classifications must be
			// selected to provide enchantments.
			if (selected.size() == 0) {

				enchanter.sendMessage(ChatColor.RED + "Enchanting cancelled: no classifications selected.");
				state = State.FAILED;

			} else {

				// The total cost scales with the number of selections: 3 levels per enchant with 2
				// selections costs 6. It is checked before enchanting and deducted only on
				// success.
				int levels = config.getInt("levels-per-enchant");
				levels *= selected.size();

				// Handles if the player has enough levels and if there are enough enchantments
				// available
				if (enchanter.getLevel() >= levels) {

					PlayerCustomEnchantEvent event = enchant();

					if (event == null) {

						p.sendMessage(ChatColor.RED + "Error: Cannot enchant " + enchantItem.getType().name() + " "
								+ "with the following classifications: " + selected + "; no available combinations.");

						state = State.FAILED;

					} else if (event.isCancelled()) {

						state = State.FAILED;

					} else {

						p.sendMessage(ChatColor.GREEN + "Enchanting completed.");
						enchanter.setLevel(enchanter.getLevel() - levels);

						enchanter.getWorld().playSound(enchanter.getLocation(), Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1F,
								1F);
						enchanter.getWorld().spawnParticle(Particle.FLAME, tableLocation, 100);
						state = State.COMPLETED;
					}

				} else {

					enchanter.sendMessage(
							ChatColor.RED + "Error: You do not have enough levels to complete this enchantment.");
					state = State.FAILED;
				}
			}

			// The item is handed back whatever the outcome, and any enchantments were applied to
			// it in place. State is already set to a non-ENCHANTING value, so the close that
			// follows won't return it a second time.
			deactivate();
			EnchantUtil.closeInventoryAfter(p);

			return true;
		});
	}

	/**
	 * Sends the item back to the enchanter.
	 */
	private void deactivate() {

		// The held slot was emptied above. The item goes back there unless something has filled it
		// meanwhile.
		if (enchanter.getInventory().getItem(preferredReturnSlot) == null) {

			enchanter.getInventory().setItem(preferredReturnSlot, enchantItem);

		} else {

			EnchantUtil.addOrDrop(enchanter, enchantItem);
		}
	}

	@Override
	public void onClose(HumanEntity p, Inventory inv) {

		// Only handle closes while still enchanting.
		if (state != State.ENCHANTING) {
			return;
		}

		p.sendMessage(ChatColor.RED + "Enchanting cancelled: enchanting inventory closed.");

		deactivate();
	}

	private ItemStack getItem(String display, Material type, int durability, String... description) {

		ItemStack item = new ItemStack(type, 1, (short) durability);
		ItemMeta meta = item.getItemMeta();

		meta.setDisplayName(display);
		meta.setLore(Arrays.asList(description));

		item.setItemMeta(meta);
		return item;
	}

	private ItemStack getBookItem(Material type, boolean select, int enchantCost, String classification,
																int maxClassifications) {

		// Counts the types for this classification alone on this material. Zero shows "(none
		// available)".
		int amount = EnchantHandler.getEnchantTypes(classification, enchantItem.getType()).size();

		return getItem(
				ChatColor.GRAY + classification, // color
				type,
				0,
				ChatColor.GRAY + "Left Click to " + (select ? ChatColor.GREEN + "select" : ChatColor.RED + "deselect")
						+ ChatColor.GRAY + " this classification.",
				ChatColor.GRAY + "You may select up to " + ChatColor.AQUA
						+ (maxClassifications == 0 ? "0 (not enough xp)" : maxClassifications),
				ChatColor.GRAY + " classifications.",
				"",
				ChatColor.GRAY + "Right click to view the applicable",
				ChatColor.GRAY + " enchantments in this category",
				(amount == 0 ? ChatColor.RED + " (none available)"
						: ChatColor.GRAY + " (" + ChatColor.GREEN + amount + " available" + ChatColor.GRAY + "),"),
				"",
				ChatColor.GRAY + "Classification cost: + " + enchantCost + " xp levels.");
	}

	/**
	 * Places the selection book of a configured classification.
	 *
	 * @param index          Number of the classification key in enchant-table.yml.
	 * @param pos            Integer to define where to place the item.
	 * @param enchanterLevel Level that the player enchanting has attained.
	 */
	private void set(final int index, final int pos, int enchanterLevel) {

		String classification = config.getString("default.classification-" + index);

		// A missing key or the value "ignore" leaves this slot empty.
		if (classification == null || classification.equalsIgnoreCase("ignore"))
			return;

		int enchantCost = config.getInt("levels-per-enchant");
		int maxEnchants = config.getInt("max-enchantments");

		// int to store the maximum amount of classifications that the user can
		// afford to enchant based on their exp level and the price of the enchanting.
		int maxClassifications;

		// handle zero or negative enchanting costs.
		if (enchantCost > 0) {

			// Integer division floors: level 17, cost 5 and a max of 4 give min(3, 4) = 3.
			maxClassifications = Math.min(enchanterLevel / enchantCost, maxEnchants);

		} else {

			maxClassifications = config.getInt("max-enchantments");
		}

		// Create the items for click toggle
		final ItemStack select = getBookItem(Material.BOOK, true, enchantCost, classification, maxClassifications);
		// The enchanted book marks a selected slot. Clicking it deselects.
		final ItemStack deselect = getBookItem(Material.ENCHANTED_BOOK, false, enchantCost, classification, maxClassifications);

		// the 'state' param determines which of the two items is *currently active*,
		// not which will be the active one after a click
		setState(classification, pos, select, deselect, false, maxClassifications, null);
	}

	/**
	 * Creates a ClickEvent for a ItemStack.
	 *
	 * @param classification     The classification for all that is shown when player
	 *                           right clicks the item
	 * @param pos                Position to place the item in the Enchantment Table.
	 * @param selectItem         The 'inactive' item, the one that the player will
	 *                           select when clicked
	 * @param deselectItem       The 'active' item, the one that the player will
	 *                           deselect when clicked
	 * @param state              The selection state that this item currently has;
	 *                           set this to 'true' to imply that it is selected.
	 * @param maxClassifications The maximum amount of classifications that the user
	 *                           can pick
	 * @param initSup            The supplier registered for this selection, or null
	 * @return The classification.
	 */
	private String setState(final String classification, final int pos, final ItemStack selectItem,
													final ItemStack deselectItem, final boolean state, final int maxClassifications,
													Supplier<String> initSup) {
		Inventory inventory = getInventory();

		if (inventory != null) {

			ItemStack item = state ? deselectItem : selectItem;

			setItem(inventory, pos, item, (player, inv, slot, click) -> {

				// if the item is clicked with a right-click, then we need to show the
				// player which enchantments are available for this particular
				// classification. We do this via a PageGUI to make navigation easier
				if (click == ClickType.RIGHT || click == ClickType.SHIFT_RIGHT) {

					// Delays opening the PageGUI by one tick.
					new BukkitRunnable() {
						@Override
						public void run() {
							State s = EnchantGUI.this.state;

							PageGUI pageGUI = EnchantHandler.getEnchantTypesGUI(EnchantGUI.this,
									enchantItem.getType(), classification);

							if (pageGUI == null) {

								player.sendMessage(ChatColor.RED + "No entries to display.");
								return;
							}

							// JUMP_INVENTORY makes onClose skip returning the item while this GUI
							// gives way to the page view. It also lets open() reopen this GUI from
							// there.
							EnchantGUI.this.state = State.JUMP_INVENTORY;
							pageGUI.open(player);
							// The previous state is restored so later closes are again treated as
							// cancellation.
							EnchantGUI.this.state = s;
						}
					}.runTaskLater(JavaPlugin.getPlugin(CustomEnchantsMain.class), 1L);

				} else {

					Supplier<String> supplier = initSup;

					if (state) {

						// initSup is the supplier added when this slot was selected, so removing
						// it drops exactly this slot's entry.
						chosenClassifications.remove(initSup);

					} else {

						chosenClassifications.add((supplier = new Supplier<String>() {

							@Override
							public String get() {
								// Passing false and this makes the eviction redraw the slot as
								// unselected, with the slot still tied to this supplier.
								return setState(classification, pos, selectItem, deselectItem, false, maxClassifications, this);
							}
						}));

						// keep no more selections than the player can afford, so nobody
						// can make "phantom" selections
						if (chosenClassifications.size() > maxClassifications) {

							// The oldest selection is evicted first. Outside a query, its get()
							// redraws that slot as an unselected book, so the list and the buttons
							// stay in step.
							chosenClassifications
									.remove(0).get(); // remove and invoke first element, which should in turn set
														// the entry to a deselected position.
						}
					}

					// if maxClassifications is 0, then we shouldn't recurse because the process
					// that we are doing here will edge case and give weird behavior in signing the
					// item up for enchanting
					if (maxClassifications != 0) {

						// Re-registers the slot with the flipped state and its supplier, so the
						// next click undoes this one.
						setState(classification, pos, selectItem, deselectItem, !state, maxClassifications, supplier);
					}
				}

				return true;
			});
		}

		return classification;
	}

	public int getLuckBonus() {
		return luckBonus;
	}

	public int getTotalBonus() {
		return getLuckBonus();
	}

	public Location getTableLocation() {
		return tableLocation;
	}

	public ItemStack getEnchantItem() {

		return enchantItem;

	}

	public void setEnchantItem(ItemStack enchantItem) {
		this.enchantItem = enchantItem;
	}

	public Player getEnchanter() {
		return enchanter;
	}

	public int getPreferredReturnSlot() {
		return preferredReturnSlot;
	}

	// ----------------------------------------------
	// Handling selected classifications
	// ----------------------------------------------

	public State getState() {
		return state;
	}

	@Override
	public Inventory getInventory() {

		// will be true if this user is simply running some checks on
		// the enchantments that they have selected. in this case,
		// we want to run checks on the "defaulted" version which
		// shows no changes so that we don't get some weird
		// recursion with the setState method above.
		if (state == State.QUERY_SELECTED) {
			// Null tells setState to skip redrawing, which makes a supplier's get() a plain lookup
			// during a query.
			return null;
		}

		return super.getInventory();
	}

	@Override
	public void open(HumanEntity p) {

		// Disable ability to open inventory when it's being...
		// ...completed
		// ...failed
		// ...query-selected
		if (state == State.ENCHANTING || state == State.JUMP_INVENTORY) {
			super.open(p);
		}
	}

	/**
	 * Gets a List all classifications that has "select" as currentState
	 *
	 * @return List of classifications that has been selected.
	 */
	public List<String> getSelectedClassifications() {

		List<String> selected = new ArrayList<>();
		// The state is saved so it can be restored once the query is done.
		State s = state;

		// changes the state here; that way, in Supplier#get, we are given the
		// proper implications of us utilizing this method to get the defaults.
		// we are doing this strictly to get all of the current selected items.
		state = State.QUERY_SELECTED;

		for (Supplier<String> supplier : chosenClassifications) {
			selected.add(supplier.get());
		}

		// restore state to its original value rather than to COMPLETED.
		state = s;

		return selected;
	}

	/**
	 * Loads enchant-table.yml, saving the default file if it is missing.
	 */
	public static void loadEnchantmentFile() {

		JavaPlugin plugin = JavaPlugin.getPlugin(CustomEnchantsMain.class);
		File file = new File(plugin.getDataFolder() + File.separator + "enchant-table.yml");

		if (!file.exists()) {

			// With replace set to false, an existing file is never overwritten.
			plugin.saveResource("enchant-table.yml", false);
		}

		config = YamlConfiguration.loadConfiguration(file);
	}

	/**
	 * @return if enchanting tables are enabled.
	 */
	public static boolean areEnchantTablesEnabled() {

		return config.getBoolean("enable-enchant-table");
	}

	/**
	 * Enchants the item.
	 *
	 * @return The PlayerCustomEnchantEvent fired upon enchanting, or null if no
	 *         enchantment was available.
	 */
	private PlayerCustomEnchantEvent enchant() {

		List<String> selectedClassifications = getSelectedClassifications();
		Map<EnchantType<?>, Integer> enchantTypeMap = new HashMap<>();

		for (int i = 0; i < selectedClassifications.size(); i++) {

			// merges all preceding and following classifications into one array. We then
			// get all EnchantTypes that we could potentially apply on the itemstack with
			// that 'enchantTypes' String[] below, and we pick an enchantment from thereon.
			String[] enchantTypes = EnchantUtil.merge(selectedClassifications.subList(0, i).toArray(new String[0]),
				selectedClassifications.subList(i + 1, selectedClassifications.size()).toArray(new String[0]));

			EnchantType<?> enchantType = EnchantHandler.getRandomEnchantment(EnchantHandler.getEnchantTypes(selectedClassifications.get(i),
				enchantItem.getType(), enchantTypes), 5 * getTotalBonus());

			// no available enchantment combinations
			if (enchantType == null) {
				// Returning before the event fires leaves the item untouched and sends no event.
				return null;
			}

			// picks a random level of enchantment for the given combination
			enchantTypeMap.put(enchantType,
				(int) (Math.random() * Math.pow(10, i + 1) % enchantType.getMaxLevel()) + 1);
		}

		PlayerCustomEnchantEvent event = new PlayerCustomEnchantEvent(this, enchantTypeMap);
		Bukkit.getPluginManager().callEvent(event);

		if (!event.isCancelled()) {

			// Listeners may change the map, and the event's map is what gets applied, not the
			// local one.
			for (Map.Entry<EnchantType<?>, Integer> entry : event.getEnchantMap().entrySet()) {

				EnchantHandler.applyEnchantment(enchantItem, entry.getValue(), entry.getKey());
			}
		}

		return event;
	}

	public enum State {
		ENCHANTING, COMPLETED, FAILED, QUERY_SELECTED, JUMP_INVENTORY
	}
}
