/*
 * Exercises the parts players meet through the console: shop signs written by an op and clicked by
 * others, the enchanting-table screen over an emerald block, the drop-key toggle of an item's
 * enchant status, and messages sent to ops on join. table places the block pair and puts a
 * chestplate in a second player's hand; health reads a named entity's health out of entities
 * output. Listeners registered on the plug-in watch or cancel PlayerCustomEnchantEvent, and
 * clearFeed removes the updater.url property the announcement test sets.
 */
package calberex.minecraft.cenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import calberex.minecraft.cenchants.event.PlayerCustomEnchantEvent;

/** Sign shop, enchanting-table screen, Q toggle and admin announcements. */
class ShopAndTableTest extends ConsoleTestBase {
    private static final String CONFIG = "plugins/CustomEnchants/config.yml";
    /**
     * Status text of a chestplate with no lore, meaning nothing enchanted.
     */
    private static final String PLAIN_PLATE = "hand: DIAMOND_CHESTPLATE\n";

    @AfterEach
    void clearFeed() {
        // System properties are process-wide, so a leftover feed URL would change what later
        // tests' joins print.
        System.clearProperty("updater.url");
    }

    private void table() {
        run("join bob", "setblock 2 63 2 EMERALD_BLOCK", "setblock 2 64 2 ENCHANTMENT_TABLE", "bob hold DIAMOND_CHESTPLATE");
    }

    private double health(String output, String name) {
        // Takes the first health figure after the name; the find assertion fails with the whole
        // output when the entity is absent.
        Matcher m = Pattern.compile(name + " at .* health ([\\d.]+)").matcher(output);
        assertTrue(m.find(), output);
        return Double.parseDouble(m.group(1));
    }

    @Test
    void opWritesShopSignsAndBadSignsStayPlain() {
        String out = run("join alice op", "join bob",
                "alice sign 1 64 1 [Custom-Enchant]|Life-Steal|250|7", "block 1 64 1",
                "alice sign 2 64 1 [Custom-Enchant]|Nope|250|7", "block 2 64 1",
                "alice sign 3 64 1 [Custom-Enchant]|Life-Steal|-5|2", "block 3 64 1",
                "alice sign 4 64 1 [Custom-Enchant]|Life-Steal|250|x", "block 4 64 1",
                "bob sign 5 64 1 [Custom-Enchant]|Life-Steal|250|2", "block 5 64 1");
        // An op's valid sign is rewritten with a coloured header, name joined to level, the price
        // with $ and a last line of -; the level 7 typed shows as 3.
        assertTrue(out.contains("SIGN " + ChatColor.AQUA + "[Custom-Enchant] | Life-Steal-3 | " + ChatColor.GREEN + "$250 | -\n"), out);
        // For an unknown enchant all four lines are cleared.
        assertTrue(out.contains("[to alice] Unknown enchant: \"Nope\".\nSIGN  |  |  | \n"), out);
        // A negative price or a non-integer level leaves the sign as typed with an error to the
        // op; a sign by a player without op stays as typed with no message.
        assertTrue(out.contains("Invalid value: -5; cannot be negative.\nSIGN [Custom-Enchant] | Life-Steal | -5 | 2\n"), out);
        assertTrue(out.contains("Invalid integer: \"x\".\nSIGN [Custom-Enchant] | Life-Steal | 250 | x\n"), out);
        assertTrue(out.contains("SIGN [Custom-Enchant] | Life-Steal | 250 | 2\n") && !out.contains("[to bob]"), out);
    }

    @Test
    void signSellsEnchantsAndRaisesLowerLevels() {
        run("join alice op", "join bob",
                "alice sign 1 64 1 [Custom-Enchant]|Life-Steal|250|3", "alice sign 2 64 1 [Custom-Enchant]|Life-Steal|100|2",
                "alice sign 3 64 1 [Custom-Enchant]|Life-Steal|5|1", "alice sign 4 64 1 [Custom-Enchant]|Bounce|10|2",
                "alice sign 5 64 1 [Custom-Enchant]|Inferno|10|2", "bob hold DIAMOND_SWORD");
        // A balance of 100 cannot pay 250; at 300 the buy leaves 50. The level-2 sign is then
        // refused because the sword already has level 3, and nothing is charged.
        String out = run("money bob 100", "bob click 1 64 1", "status bob");
        assertTrue(out.contains("You can not afford to buy this enchantment.") && out.contains("balance 100.0") && out.contains("hand: DIAMOND_SWORD\n"), out);
        out = run("money bob 300", "bob click 1 64 1", "status bob");
        assertTrue(out.contains("[to bob] Enchantment purchased.") && out.contains("balance 50.0") && out.contains("> Life-Steal 3,"), out);
        out = run("bob click 2 64 1", "status bob");
        assertTrue(out.contains("already matches or exceeds the enchantment level") && out.contains("balance 50.0"), out);

        // The same enchant at a lower level is raised for the price; it is no conflict.
        out = run("bob hold DIAMOND_SWORD", "alice /cench Life-Steal 1 bob", "bob click 3 64 1", "money bob 300", "bob click 2 64 1", "status bob");
        // On a fresh sword with Life-Steal 1, the level-1 sign reports the enchant already there;
        // the level-2 sign for 100 raises it, 300 to 200.
        assertTrue(out.contains("[to bob] Your item already has this enchantment.") && out.contains("Enchantment purchased."), out);
        assertTrue(out.contains("balance 200.0") && out.contains("> Life-Steal 2,"), out);

        // An empty hand, an enchant that does not fit swords and a clash with the chestplate's
        // Tornado each leave the balance at 200.
        out = run("bob hold AIR", "bob click 1 64 1", "bob hold DIAMOND_SWORD", "bob click 4 64 1",
                "bob hold DIAMOND_CHESTPLATE", "alice /cench Tornado 1 bob", "bob click 5 64 1", "status bob");
        assertTrue(out.contains("You must hold an item to enchant it.") && out.contains("Bounce cannot be applied to type DIAMOND_SWORD."), out);
        assertTrue(out.contains("Current item has conflicting enchantments with \"Inferno\".") && out.contains("balance 200.0"), out);
        assertFalse(out.contains("Inferno 2"), out);

        // Life-Steal has no classification: another custom enchant on the item is no conflict.
        out = run("bob hold DIAMOND_SWORD", "alice /cench Applier-Poison 1 bob", "money bob 300", "bob click 1 64 1", "status bob");
        // Buying Life-Steal 3 for 250 leaves 50, and its line is listed ahead of Applier-Poison.
        assertTrue(out.contains("[to bob] Enchantment purchased.") && out.contains("balance 50.0"), out);
        assertTrue(out.contains("hand: DIAMOND_SWORD [Custom Enchantments,  > Life-Steal 3,  > Applier-Poison 1,"), out);
    }

    @Test
    void enchantingTableScreen() {
        table();
        // Clicking the table moves the held item into slot 22 of the screen and empties the hand;
        // the books around it stand for classifications.
        String out = run("bob level 30", "bob click 2 64 2", "status bob");
        assertTrue(out.contains("hand: AIR\n") && out.contains("open: CUSTOM-ENCHANTMENTS: 4=BOOK \"Velocity\""), out);
        for (String slot : new String[]{"12=BOOK \"Potion\"", "14=BOOK \"Primary\"", "20=BOOK \"DropModifier\"", "22=DIAMOND_CHESTPLATE;",
                "24=BOOK \"Misc\"", "36=STAINED_GLASS_PANE \"Enchanting Bonus:\" [Luck bonus:,  + 0]"})
            assertTrue(out.contains(slot), slot);
        // A left click toggles a book between BOOK and ENCHANTED_BOOK.
        assertTrue(run("bob gui 12", "status bob").contains("12=ENCHANTED_BOOK \"Potion\" [Left Click to deselect"));
        assertTrue(run("bob gui 12", "status bob").contains("12=BOOK \"Potion\" [Left Click to select"));

        // A right click opens that classification's page after one tick, with slot 0 leading back.
        out = run("bob gui 12 right", "tick", "status bob");
        assertTrue(out.contains("open: DIAMOND_CHESTPLATE: 0=SIGN \"Go back\"") && out.contains("\"Potion-Speed\" [Common (12.5%), , DESCRIPTION: "
                + "Gives the wearer of, this armor the potion effect:, SPEED., , USAGE: (Ambient)]"), out);
        assertTrue(run("bob gui 0", "tick", "status bob").contains("open: CUSTOM-ENCHANTMENTS:"));

        // Level 3 affords one selection: choosing a second one drops the first. Closing gives the item back.
        out = run("bob close", "bob level 3", "bob click 2 64 2", "bob gui 12", "bob gui 14", "status bob", "bob close", "status bob");
        // At level 3 only one selection fits; closing the screen cancels and puts the chestplate
        // in inventory slot 0 rather than in the hand.
        assertTrue(out.contains("12=BOOK \"Potion\"") && out.contains("14=ENCHANTED_BOOK \"Primary\""), out);
        assertTrue(out.contains("[to bob] Enchanting cancelled: enchanting inventory closed.") && out.endsWith(PLAIN_PLATE + "  armor: "
                + "helmet=none, chestplate=none, leggings=none, boots=none\n  inventory: 0=DIAMOND_CHESTPLATE\n"), out);
        // Confirming with nothing chosen, or at level 2 with one choice, fails without taking
        // levels or enchanting the plate.
        out = run("bob click 2 64 2", "bob gui 22", "tick", "bob click 2 64 2", "bob gui 12", "bob level 2", "bob gui 22", "tick", "status bob");
        assertTrue(out.contains("no classifications selected.") && out.contains("You do not have enough levels"), out);
        assertTrue(out.contains("level 2 ") && out.contains(PLAIN_PLATE), out);

        // Two selections at level 30 cost 6 levels, ending at 24, and add two enchant lines.
        out = run("bob level 30", "bob click 2 64 2", "bob gui 12", "bob gui 14", "bob gui 22", "tick", "status bob");
        assertTrue(out.contains("[to bob] Enchanting completed.") && out.contains("level 24 "), out);
        assertTrue(Pattern.compile("inventory: 0=DIAMOND_CHESTPLATE \\[Custom Enchantments,  > \\S+ \\d,  > \\S+ \\d, , Status: ENABLED").matcher(out).find(), out);
        // An already enchanted item, or an empty hand, is refused and no screen opens.
        out = run("bob click 2 64 2", "bob hold AIR", "bob click 2 64 2", "status bob");
        assertTrue(out.contains("This item already has custom enchantments.") && out.contains("You must hold an item to enchant it."), out);
        assertTrue(out.contains("level 24 ") && !out.contains("open:"), out);
    }

    @Test
    void cancelledCustomEnchantEventLeavesItemPlain() {
        List<Boolean> atMaxLevel = new ArrayList<>();
        console.getServer().getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void cancel(PlayerCustomEnchantEvent event) {
                // Records, for each rolled enchant, whether its level equals the max, then cancels
                // so the item stays plain and no levels are spent.
                event.getEnchantMap().forEach((type, level) -> atMaxLevel.add(level == type.getMaxLevel()));
                event.setCancelled(true);
            }
        }, console.getServer().getPlugin());
        table();
        String out = run("bob level 30", "bob click 2 64 2", "bob gui 12", "bob gui 22", "tick", "status bob");
        assertTrue(out.contains(PLAIN_PLATE) && out.contains("level 30 ") && !out.contains("Enchanting completed"), out);
        // The rolled level can be the enchant's max level.
        for (int i = 0; i < 40 && !atMaxLevel.contains(true); i++)
            run("bob click 2 64 2", "bob gui 12", "bob gui 22", "tick");
        // Rolls are random, so the loop above retries up to 40 times before this check.
        assertTrue(atMaxLevel.contains(true), atMaxLevel.toString());
    }

    @Test
    void dropKeyTogglesEnchants() {
        run("join alice op", "spawn ZOMBIE zed 2 64 2", "alice hold DIAMOND_SWORD", "alice /cench Life-Steal 3");
        // invdrop on the held slot toggles the status; disabled, a hit of 1 takes the zombie only
        // from 20 to 19, and enabled again the steal adds on, taking health below 18.
        String out = run("alice invdrop 0", "status alice", "alice attack zed 1", "entities");
        assertTrue(out.contains("hand: DIAMOND_SWORD [Custom Enchantments,  > Life-Steal 3, , Status: DISABLED, Press Q to enable"), out);
        assertEquals(19.0, health(out, "zed"));
        out = run("alice invdrop 0", "status alice", "alice attack zed 1", "entities");
        assertTrue(out.contains("Status: ENABLED"), out);
        assertTrue(health(out, "zed") < 18.0, out);

        // CTRL+Q sets every equipped enchanted item to the clicked item's new state.
        out = run("alice hold DIAMOND_CHESTPLATE", "alice /cench Tornado 1", "alice wear", "alice hold DIAMOND_SWORD",
                "alice /cench Life-Steal 3", "alice invdrop 0 all", "status alice");
        // The sword's state after the click is applied to every equipped enchanted piece; a second
        // all-click enables them all again.
        assertTrue(out.contains("hand: DIAMOND_SWORD [Custom Enchantments,  > Life-Steal 3, , Status: DISABLED"), out);
        assertTrue(out.contains("chestplate=DIAMOND_CHESTPLATE [Custom Enchantments,  > Tornado 1, , Status: DISABLED"), out);
        assertFalse(run("alice invdrop 0 all", "status alice").contains("DISABLED"));
    }

    @Test
    void adminAnnouncements() throws Exception {
        // The op gets the greeting on the fifth tick after joining, not by the fourth; the other
        // player never does, and rejoining does not repeat it.
        assertFalse(run("join alice op", "join bob", "tick 4").contains("[to "));
        String out = run("tick");
        assertTrue(out.contains("[to alice] [Various Custom Enchantments]\n[to alice] I update this plugin") && !out.contains("[to bob]"), out);
        assertFalse(run("quit alice", "join alice op", "tick 5").contains("[to "));

        run("stop");
        // Lowering the saved version before the restart makes the next start send ops the change
        // log, once.
        write(CONFIG, read(CONFIG).replace("last-saved-version: 1.42", "last-saved-version: 1.41"));
        start();
        out = run("join alice op", "join bob", "tick 5");
        assertTrue(out.contains("[to alice] [Various Custom Enchantments] Change log (v1.42):\n[to alice] v1.42\n") && !out.contains("[to bob]"), out);
        assertFalse(run("quit alice", "join alice op", "tick 5").contains("[to "));

        run("stop");
        // With a newer version in the feed, ops get the notice on every join, unlike the one-time
        // messages above.
        write("plugins/feed.json", "[{\"name\":\"CustomEnchants v1.5\",\"downloadUrl\":\"file:new.jar\"}]");
        System.setProperty("updater.url", new File("plugins/feed.json").toURI().toString());
        start();
        String notice = "[to alice] [VariousCustomEnchants] New version available: CustomEnchants v1.5\n[to alice] > Download with /cenchants update\n";
        out = run("join alice op", "join bob", "tick 5");
        assertTrue(out.contains(notice) && !out.contains("[to bob]"), out);
        assertTrue(run("quit alice", "join alice op", "tick 5").contains(notice));
    }
}
