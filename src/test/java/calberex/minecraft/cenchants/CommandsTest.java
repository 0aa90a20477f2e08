/*
 * Drives the admin and player commands through the console and checks the printed text, the config
 * file on disk and the lore of held items. Tests change config.yml with setConfig and then run
 * cenchants reload so the plug-in reads the new value. listedNames pulls enchant names out of
 * cenchants list output for later comparisons. Update tests point the updater at a local JSON feed
 * through the updater.url system property, which clearFeed removes after each test.
 */
package calberex.minecraft.cenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import calberex.minecraft.cenchants.types.EnchantType;

/** The admin commands, the files the first start writes, and the metrics chart. */
class CommandsTest extends ConsoleTestBase {
    /**
     * Relative to the working directory; the base class wipes plugins/ before each test, so every
     * test starts with the file the first start writes.
     */
    private static final String CONFIG = "plugins/CustomEnchants/config.yml";

    @AfterEach
    void clearFeed() {
        // System properties are process-wide, so leaving this set would aim later tests' updater
        // at a feed whose files no longer match.
        System.clearProperty("updater.url");
    }

    /**
     * Loads the file, sets one key and writes it back; callers follow it with cenchants reload or
     * a restart so the plug-in picks up the value.
     */
    private static void setConfig(String path, Object value) throws Exception {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(CONFIG));
        config.set(path, value);
        config.save(new File(CONFIG));
    }

    /**
     * Keeps lines starting with " > " and drops those three characters, so " > Life-Steal" yields
     * "Life-Steal"; output with no such lines gives an empty list.
     */
    private List<String> listedNames(String output) {
        List<String> names = new ArrayList<>();
        for (String line : output.split("\n"))
            if (line.startsWith(" > "))
                names.add(line.substring(3));
        return names;
    }

    @Test
    void helpChangelogAndUnknownSubCommand() {
        // Bare cenchants must print exactly what cenchants help prints.
        String help = run("cenchants");
        assertTrue(help.contains("Custom-Enchants commands:") && help.contains("/cench <enchantment> [level] [player]"));
        assertEquals(help, run("cenchants help"));
        assertTrue(run("cenchants changelog").contains("Change log (v1.42):\nv1.42\n - Added changelog"));
        assertTrue(run("cenchants foo").contains("Unknown sub-command: \"foo\""));
    }

    @Test
    void listCountsAndHidesDisabledEnchantsAfterReload() throws Exception {
        String list = run("cenchants list");
        List<String> names = listedNames(list);
        // The count in the header must equal the number of listed lines.
        assertTrue(list.contains("Active enchantments (" + names.size() + "):") && names.contains("Life-Steal"));
        List<String> sorted = new ArrayList<>(names);
        // A null comparator sorts by natural String order, so the equality below means list prints
        // names alphabetically.
        sorted.sort(null);
        assertEquals(sorted, names);
        assertTrue(list.contains("There are 0 disabled enchantments."));

        // With one enchant disabled the footer switches to the singular form and the active list
        // shrinks by exactly one, from N names to N-1.
        setConfig("enchants.Life-Steal.enabled", false);
        assertTrue(run("cenchants reload").contains("Configuration reloaded."));
        list = run("cenchants list");
        assertTrue(list.contains("There is 1 disabled enchantment."));
        assertFalse(listedNames(list).contains("Life-Steal"));
        assertEquals(names.size() - 1, listedNames(list).size());
    }

    @Test
    void reloadReadsLoweredMaxLevel() throws Exception {
        setConfig("enchants.Life-Steal.maxLevel", 2);
        // maxLevel is lowered to 2 before the level-3 request, so the applied level is capped at 2
        // instead of the request being refused.
        run("cenchants reload", "join alice op", "alice hold DIAMOND_SWORD", "alice /cench Life-Steal 3");
        assertTrue(run("status alice").contains(" > Life-Steal 2,"));
    }

    @Test
    void firstStartWritesEveryEnchantsVariablesAndTheTableFile() throws Exception {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(CONFIG));
        // Every name that list shows must have its maxLevel key in the file written on first
        // start, next to enchant-specific defaults such as the steal multiplier.
        for (String name : listedNames(run("cenchants list")))
            assertTrue(config.contains("enchants." + name + ".maxLevel"), name);
        assertEquals(0.5, config.getDouble("enchants.Life-Steal.stealMultiplier"));
        assertTrue(new File("plugins/CustomEnchants/enchant-table.yml").exists());
    }

    @Test
    void saveAndStopWriteTheConfig() throws Exception {
        // Deleting first shows that save writes the whole file from memory rather than editing an
        // existing one; stop is checked the same way below.
        new File(CONFIG).delete();
        assertTrue(run("cenchants save").contains("Configuration saved."));
        assertTrue(read(CONFIG).contains("  Life-Steal:\n    stealMultiplier: 0.5"));
        assertTrue(read(CONFIG).contains("save-data:\n  last-saved-version: 1.42"));
        new File(CONFIG).delete();
        run("stop");
        assertEquals(1.42, YamlConfiguration.loadConfiguration(new File(CONFIG)).getDouble("save-data.last-saved-version"));
    }

    /**
     * Writes a jar body and a two-entry feed whose later entry carries the given version and a
     * file URI to that jar, then points the updater at the feed.
     */
    private void feed(String version) throws Exception {
        write("plugin-new.jar", "new build");
        write("feed.json", "[{\"name\": \"CustomEnchants v1.0\", \"downloadUrl\": \"file:plugin-old.jar\"},"
                + " {\"name\": \"CustomEnchants v" + version + "\", \"downloadUrl\": \""
                + new File("plugin-new.jar").toURI() + "\"}]");
        System.setProperty("updater.url", new File("feed.json").toURI().toString());
    }

    @Test
    void updateCommandOutcomes() throws Exception {
        // An unreadable feed ends in FAIL_DBO, and like the other outcomes it is printed on the
        // following tick, not by the command itself.
        System.setProperty("updater.url", "file:does-not-exist.json");
        run("cenchants update");
        assertTrue(run("tick").contains("Something went wrong: FAIL_DBO"));

        feed("1.42");
        run("cenchants update");
        assertTrue(run("tick").contains("Plugin is already up to date!"));

        // Here 1.5 counts as newer than 1.42; the command only starts the update, the success line
        // and the copied jar appear after one tick, and the body "new build" shows the later feed
        // entry was the one downloaded.
        feed("1.5");
        String output = run("cenchants update");
        assertTrue(output.contains("[Updater] Attempting update...") && !output.contains("Update successful"));
        assertTrue(run("tick").contains("[Updater] Update successful."));
        assertEquals("new build", read("plugins/update/CustomEnchants.jar"));
        // Once an update has been fetched, a second request is refused.
        assertTrue(run("cenchants update").contains("Plugin has already been updated!"));

        // With update-command set to false, the command is refused once the reload has read it.
        setConfig("auto-updater.update-command", false);
        run("cenchants reload");
        assertTrue(run("cenchants update").contains("auto-updater has been disabled"));
    }

    @Test
    void cenchAppliesCapsAndReplacesTheLevel() {
        run("join alice op", "alice hold DIAMOND_SWORD");
        // Level 3 is within the max and is applied as one lore line under the header, followed by
        // the status lines.
        assertTrue(run("alice /cench Life-Steal 3").contains("[to alice] Enchantment applied successfully."));
        String status = run("status alice");
        assertTrue(status.contains("hand: DIAMOND_SWORD [Custom Enchantments,  > Life-Steal 3, , Status: ENABLED,"), status);
        // Asking for 9 leaves the line at 3, and the console request at level 1 below replaces the
        // line instead of adding a second one.
        run("alice /cench Life-Steal 9");
        assertTrue(run("status alice").contains(" > Life-Steal 3,"));
        assertTrue(run("cench Life-Steal 1 alice").contains("Enchantment applied successfully."));
        status = run("status alice");
        assertTrue(status.contains(" > Life-Steal 1,") && !status.contains("Life-Steal 3"));

        // A name that begins another's reads and replaces its own line only.
        new EnchantType<Object>("Life", 3) {
            @Override
            protected void onEnchantTrigger(LivingEntity enchantHolder, Object data, int level, ItemStack enchantedItem) {
            }
        };
        // Building the anonymous type puts it in the static enchantMap, which outlives this test;
        // the finally block removes it so later tests never see a Life enchant.
        try {
            run("alice /cench Life 2");
            status = run("status alice");
            // The new Life line is listed ahead of the Life-Steal line, whose level stays 1.
            assertTrue(status.contains(" > Life 2,  > Life-Steal 1,"), status);
        } finally {
            CustomEnchantsMain.enchantMap.remove("Life");
        }
    }

    @Test
    void cenchErrors() throws Exception {
        run("join alice op");
        assertTrue(run("alice /cench").contains("Missing arguments."));
        assertTrue(run("alice /cench Nothing").contains("Unknown enchantment type: \"Nothing\"."));
        assertTrue(run("alice /cench Life-Steal x").contains("\"x\" is not a valid enchantment level."));
        // From the console a third argument naming the player is needed; an unknown name and a
        // missing one give different messages.
        assertTrue(run("cench Life-Steal 1 bob").contains("Player \"bob\" not found."));
        assertTrue(run("cench Life-Steal 1").contains("Must specify a player to apply enchantment to."));
        assertTrue(run("alice /cench Life-Steal 1").contains("Error: enchant-able item must be in hand."));
        setConfig("enchants.Life-Steal.enabled", false);
        run("cenchants reload", "alice hold DIAMOND_SWORD");
        // Once the held item passes the check, a disabled enchant is reported as disabled instead
        // of being applied.
        assertTrue(run("alice /cench Life-Steal").contains("The Life-Steal enchantment has been disabled."));

        run("join bob", "bob hold DIAMOND_SWORD");
        // The player without op is refused both commands; two pieces past the first split mean two
        // refusal lines, and the lore-free sword confirms nothing was applied.
        String refused = run("bob /cench Bounce", "bob /cenchants list");
        assertEquals(2, refused.split("do not have permission").length - 1, refused);
        assertTrue(run("status bob").contains("hand: DIAMOND_SWORD\n"));
    }

    @Test
    void tabCompletionOffersEnabledEnchantsOnly() throws Exception {
        setConfig("enchants.Bounce.enabled", false);
        run("cenchants reload", "join alice op");
        List<String> enabled = listedNames(run("cenchants list"));
        for (String command : Arrays.asList("alice tab /cench ", "alice tab /cenchants ")) {
            String line = run(command).trim();
            // Both commands complete to the same comma-joined names as cenchants list, in the same
            // order, so the disabled Bounce is left out.
            assertEquals("[tab] " + String.join(", ", enabled), line);
            assertFalse(line.contains("Bounce"));
        }
    }

    @Test
    void metricsChartReportsEnabledAndDisabledEnchants() throws Exception {
        setConfig("enchants.Bounce.enabled", false);
        run("cenchants reload");
        // Nothing is charted through tick 5999; the following tick, number 6000, prints the chart.
        assertFalse(run("tick 5999").contains("Enabled-Enchantments"));
        String chart = run("tick");
        // Each value holds two counts: an enabled enchant shows [0, 1] and the disabled Bounce
        // shows [1, 0].
        assertTrue(chart.contains("[Metrics] Enabled-Enchantments: {Ally-Heal=[0, 1], "), chart);
        assertTrue(chart.contains("Bounce=[1, 0]") && chart.contains("Life-Steal=[0, 1]"));
    }
}
