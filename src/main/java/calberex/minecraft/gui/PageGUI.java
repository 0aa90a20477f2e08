/*
 * Multi-page menu in which every page is an inventory with the same title and size. The bottom row
 * of each page is a border row, and sign items in it link to the neighbouring pages. addInventory
 * creates and registers pages on demand. addItem fills free slots and appends a new page when
 * every existing page is full. Click responses are stored per page index and slot, so the same
 * slot on different pages can behave differently.
 */
package calberex.minecraft.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

import calberex.minecraft.cenchants.handler.EnchantUtil;

public class PageGUI implements InventoryGUI {
    public static final ItemStack NEXT_PAGE_ITEM = EnchantUtil.getItemStack(ChatColor.GRAY + "Next page ->", Material.SIGN);
    public static final ItemStack PREVIOUS_PAGE_ITEM = EnchantUtil.getItemStack(ChatColor.GRAY + "Previous page ->", Material.SIGN);
    public static final ItemStack BORDER_ITEM = EnchantUtil.getItemStack(ChatColor.GRAY.toString(), Material.STAINED_GLASS_PANE, 7);

    private List<Inventory> pages = new ArrayList<>();
    /**
     * The key is the page's position in pages, from getPageIndex, paired with the slot.
     */
    private Map<Pair<Integer, Integer>, ClickResponse> responseMap = new HashMap<>();

    private String name;
    private int size;

    public PageGUI(String name, int size) {
        this.name = name;
        // For example, 20 becomes 27, leaving two item rows above the border row.
        this.size = InventoryGUI.roundToNine(size);
    }

    public Inventory addInventory() {
        Inventory inventory = Bukkit.createInventory(null, size, name);
        InventoryRegister.registerInventory(inventory, this);
        pages.add(inventory);

        // The bottom row is occupied by border items that cancel clicks, so addItem never places
        // items there.
        for (int i = size - 9; i < size; i++)
            setItem(inventory, i, BORDER_ITEM);
        // Links are added only once a previous page exists; the first page keeps a plain border
        // row.
        if (pages.size() > 1) {
            Inventory previousInventory = pages.get(pages.size() - 2);
            // The leftmost bottom slot of the new page opens the previous page captured here.
            setItem(inventory, size - 9, PREVIOUS_PAGE_ITEM, (HumanEntity entity, Inventory clicked, int slot, ClickType clickType) -> {
                EnchantUtil.openInventoryAfter(entity, previousInventory);
                return true;
            });
            // The previous page's rightmost border slot is replaced by a link to this new page, so
            // only the last page lacks a next link.
            setItem(pages.get(pages.size() - 2), size - 1, NEXT_PAGE_ITEM, (HumanEntity entity, Inventory clicked, int slot, ClickType clickType) -> {
                EnchantUtil.openInventoryAfter(entity, inventory);
                return true;
            });
        }
        return inventory;
    }

    public int getPageIndex(Inventory inventory) {
        return pages.indexOf(inventory);
    }

    // Opens a new page when the existing ones are full
    @Override
    public boolean addItem(ItemStack item, ClickResponse response) {
        // The size check stops the inherited addItem from reading page 0 of an empty list. When
        // all pages are full, a fresh page is created and the item goes into its slot 0.
        if (this.pages.size() == 0 || !InventoryGUI.super.addItem(item, response))
            InventoryGUI.super.addItem(item, this.addInventory(), 0, response);
        return true;
    }

    @Override
    public List<Inventory> getInventories() {
        return pages;
    }

    @Override
    public void updateClickResponse(Inventory inventory, int slot, ClickResponse response) {
        // The page index comes from indexOf, so it matches the order in which pages were added.
        responseMap.put(new Pair<>(this.getPageIndex(inventory), slot), response);
    }

    @Override
    public ClickResponse getResponse(HumanEntity entity, Inventory inventory, int slot) {
        return this.responseMap.getOrDefault(new Pair<>(this.getPageIndex(inventory), slot), STANDARD_RESPONSE);
    }
}
