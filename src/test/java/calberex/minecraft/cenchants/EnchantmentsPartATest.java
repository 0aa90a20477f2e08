package calberex.minecraft.cenchants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import calberex.minecraft.cenchants.event.EnchantUseEvent;
import calberex.minecraft.cenchants.event.ItemDropAfterBlockBreakEvent;

/** E1..E10 of issue 3, the reload gap, and the two plug-in events (A1, A2). */
class EnchantmentsPartATest extends ConsoleTestBase {
    private static final String CONFIG = "plugins/CustomEnchants/config.yml";

    /** alice joins and holds (and, for armour, wears) the item with the enchant. */
    private void enchanted(String material, String enchant, boolean wear) {
        run("join alice op", "alice hold " + material, "alice /cench " + enchant);
        if (wear)
            run("alice wear");
    }

    private static void setConfig(String path, Object value) throws Exception {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(CONFIG));
        config.set(path, value);
        config.save(new File(CONFIG));
    }

    @Test
    void lifeStealTakesFromTargetAndHealsAttackerUpTo20() {
        enchanted("DIAMOND_SWORD", "Life-Steal 3", false);
        run("spawn ZOMBIE zed 2 64 0", "zed attack alice 5", "alice attack zed");
        assertTrue(run("status zed").contains("zed: health 17.50"));
        assertTrue(run("status alice").contains("alice: health 16.50"));
        run("alice attack zed", "alice attack zed", "alice attack zed");
        assertTrue(run("status alice").contains("alice: health 20.00"));
    }

    @Test
    void afterReloadEachEnchantFiresOnceWithReloadedValues() throws Exception {
        enchanted("DIAMOND_SWORD", "Life-Steal 3", false);
        run("spawn ZOMBIE zed 2 64 0", "alice attack zed 0");
        assertTrue(run("status zed").contains("zed: health 18.50"));
        setConfig("enchants.Life-Steal.stealMultiplier", 1.0);
        run("cenchants reload", "alice attack zed 0");
        assertTrue(run("status zed").contains("zed: health 15.50"));
        setConfig("enchants.Life-Steal.enabled", false);
        run("cenchants reload", "alice attack zed 0");
        assertTrue(run("status zed").contains("zed: health 15.50"));

        // A switchable task from before the reload stops; re-sneaking starts one task only.
        run("alice hold DIAMOND_CHESTPLATE", "alice /cench Inferno 5", "alice wear", "alice hold DIAMOND_HELMET",
                "alice /cench Potion-Speed 2", "alice wear", "spawn ZOMBIE zom 3 64 0", "alice sneak on", "tick 1");
        setConfig("enchants.Potion-Speed.amplifierBase", 1);
        run("cenchants reload", "alice sneak off", "alice sneak on", "tick 11");
        assertTrue(run("status zom").contains("zom: health 18.00"));
        // The ambient effect is taken off once, and put on again with the reloaded amplifier.
        run("alice unwear helmet", "tick 1");
        assertTrue(run("status alice").contains("effects: \n"));
        run("alice hold DIAMOND_HELMET", "alice /cench Potion-Speed 2", "alice wear", "tick 1");
        assertTrue(run("status alice").contains("effects: SPEED 2 "));
    }

    @Test
    void wallClimbPushesUpOnlyWhileSneakingBesideAWall() {
        enchanted("DIAMOND_BOOTS", "Wall-Climb 3", true);
        run("alice sneak on", "tick 2");
        assertTrue(run("status alice").contains("velocity 0.00,0.00,0.00"));
        run("alice sneak off", "setblock 1 64 0 STONE", "tick 2");
        assertTrue(run("status alice").contains("velocity 0.00,0.00,0.00"));
        run("alice sneak on", "tick 1");
        assertTrue(run("status alice").contains("velocity 0.00,0.45,0.00 fall 0.00"));
    }

    @Test
    void grapplingHookPullsShooterToBlockAndEntityToShooter() {
        enchanted("BOW", "Grappling-Hook 1", false);
        run("setblock 9 64 0 STONE", "alice shoot 9 64 0", "tick 3");
        assertTrue(run("status alice").contains("velocity 1.80,0.30,-0.11"));
        run("spawn ZOMBIE zed 0.5 64 6.5", "alice shoot zed", "tick 2");
        assertTrue(run("status alice").contains("velocity 0.00,0.30,1.80"));
        assertTrue(run("status zed").contains("velocity 0.00,0.00,0.00"));
        run("tick 1");
        assertTrue(run("status zed").contains("velocity 0.00,0.00,-1.80"));
    }

    @Test
    void potionArmourGivesEffectThatAddsUpAndGoesWithThePiece() {
        enchanted("DIAMOND_HELMET", "Potion-Speed 2", true);
        run("tick 1");
        assertTrue(run("status alice").contains("effects: SPEED 1 "));
        run("alice hold DIAMOND_BOOTS", "alice /cench Potion-Speed 1", "alice wear", "tick 1");
        assertTrue(run("status alice").contains("effects: SPEED 2 "));
        run("alice unwear helmet", "alice unwear boots", "tick 1");
        assertTrue(run("status alice").contains("effects: \n"));
    }

    @Test
    void applierGivesEffectForLevelScaledTime() {
        enchanted("DIAMOND_SWORD", "Applier-Poison 2", false);
        run("spawn ZOMBIE zed 2 64 0", "alice attack zed");
        assertTrue(run("status zed").contains("effects: POISON 1 (140 ticks)"));
    }

    @Test
    void bounceCancelsDropAndPushesUpAndForward() {
        enchanted("DIAMOND_BOOTS", "Bounce 3", true);
        run("alice hold DIRT", "alice drop");
        String status = run("status alice");
        assertTrue(status.contains("velocity 0.00,1.20,0.80") && status.contains("hand: DIRT"));
        assertFalse(run("entities").contains("DROPPED_ITEM"));
    }

    @Test
    void infernoHurtsNearbyMobsWhileChargingAndStopsWhenFull() {
        enchanted("DIAMOND_CHESTPLATE", "Inferno 5", true);
        run("spawn ZOMBIE zed 3 64 0", "spawn PIG far 20 64 0", "alice sneak on", "tick 11");
        assertTrue(run("status zed").contains("zed: health 18.00"));
        assertTrue(run("tick 100").contains("[sound] ENTITY_BLAZE_SHOOT"));
        assertTrue(run("status far").contains("far: health 20.00"));
        assertFalse(run("tick 30").contains("FLAME"));
    }

    @Test
    void repelForceThrowsNearbyEntitiesAfterFiveCycles() {
        enchanted("DIAMOND_CHESTPLATE", "RepelForce 1", true);
        run("spawn ZOMBIE zed 3.5 64 0.5", "spawn PIG far 10 64 0", "alice sneak on", "tick 40");
        assertTrue(run("status zed").contains("velocity 0.00,0.00,0.00"));
        run("tick 1");
        assertTrue(run("status zed").contains("velocity 0.80,1.00,0.00"));
        assertTrue(run("status far").contains("velocity 0.00,0.00,0.00"));
    }

    @Test
    void autoSmeltDropsIngotsForOres() {
        enchanted("DIAMOND_PICKAXE", "Auto-Smelt", false);
        run("setblock 2 64 0 IRON_ORE", "setblock 3 64 0 GOLD_ORE", "alice break 2 64 0", "alice break 3 64 0", "tick 1");
        String entities = run("entities");
        assertTrue(entities.contains("IRON_INGOT") && entities.contains("GOLD_INGOT") && !entities.contains("_ORE"));
    }

    @Test
    void autoPickupPutsDropsIntoInventory() {
        enchanted("DIAMOND_SHOVEL", "Auto-Pickup", false);
        run("setblock 2 64 0 DIRT", "alice break 2 64 0", "tick 1");
        assertTrue(run("status alice").contains("; 1=DIRT"));
        assertFalse(run("entities").contains("DROPPED_ITEM"));
    }

    @Test
    void enchantUseEventCancelsOrLowersTheEffect() {
        List<String> used = new ArrayList<>();
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onUse(EnchantUseEvent<?> event) {
                used.add(event.getEnchantType().getName());
                if (used.size() == 1)
                    event.setCancelled(true);
                else
                    event.setLevel(1);
            }
        }, console.getServer().getPlugin());
        enchanted("DIAMOND_SWORD", "Life-Steal 3", false);
        run("spawn ZOMBIE zed 2 64 0", "alice attack zed");
        assertEquals(List.of("Life-Steal"), used);
        assertTrue(run("status zed").contains("zed: health 19.00"));
        run("alice attack zed");
        assertTrue(run("status zed").contains("zed: health 17.50"));
    }

    @Test
    void dropListenerSeesAndChangesTheDrops() {
        List<String> seen = new ArrayList<>();
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onDrops(ItemDropAfterBlockBreakEvent event) {
                seen.add(event.getDrops().toString());
                event.getDrops().add(new ItemStack(Material.GOLD_INGOT));
            }
        }, console.getServer().getPlugin());
        run("join alice op", "setblock 2 64 0 DIRT", "alice break 2 64 0", "tick 1");
        assertEquals(List.of("[DIRT]"), seen);
        String entities = run("entities");
        assertTrue(entities.contains(" DIRT") && entities.contains(" GOLD_INGOT"));
    }
}
