/*
 * Checks what each enchantment does in play by scripting a console session: a player joins and
 * gets an enchanted item with /cench, then the tests spawn mobs, set blocks, advance ticks and
 * read back health, velocity, effects, blocks and dropped entities. enchanted and give prepare the
 * item, setConfig with cenchants reload changes values mid-test, and count tallies matches in
 * output. Some tests register Bukkit listeners on the plug-in to watch or change EnchantUseEvent,
 * ItemDropAfterBlockBreakEvent and entity damage. Expected figures are exact formatted strings, so
 * any change to a formula or rounding shows up as a mismatch.
 */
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
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import calberex.minecraft.cenchants.event.EnchantUseEvent;
import calberex.minecraft.cenchants.event.ItemDropAfterBlockBreakEvent;

/** The enchantments used by a player through the console, reloads, and the two plug-in events. */
class EnchantmentsTest extends ConsoleTestBase {
    private static final String CONFIG = "plugins/CustomEnchants/config.yml";

    /** alice joins and holds (and, for armour, wears) the item with the enchant. */
    private void enchanted(String material, String enchant, boolean wear) {
        // The enchant string carries the name and an optional level, as in "Life-Steal 3"; wear
        // moves the held piece into its armour slot.
        run("join alice op", "alice hold " + material, "alice /cench " + enchant);
        if (wear)
            run("alice wear");
    }

    /**
     * Edits config.yml on disk; the value takes effect at the next cenchants reload.
     */
    private static void setConfig(String path, Object value) throws Exception {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(CONFIG));
        config.set(path, value);
        config.save(new File(CONFIG));
    }

    @Test
    void lifeStealTakesFromTargetAndHealsAttackerUpTo20() {
        enchanted("DIAMOND_SWORD", "Life-Steal 3", false);
        // The zombie hits for 5 (20 to 15); a default player hit does 1 and Life-Steal 3 at
        // multiplier 0.5 steals 1.5, so the zombie ends at 20-1-1.5=17.5 and the attacker at
        // 15+1.5=16.5.
        run("spawn ZOMBIE zed 2 64 0", "zed attack alice 5", "alice attack zed");
        assertTrue(run("status zed").contains("zed: health 17.50"));
        assertTrue(run("status alice").contains("alice: health 16.50"));
        // Three more hits would add 4.5 and reach 21, but health stops at 20.
        run("alice attack zed", "alice attack zed", "alice attack zed");
        assertTrue(run("status alice").contains("alice: health 20.00"));
    }

    @Test
    void afterReloadEachEnchantFiresOnceWithReloadedValues() throws Exception {
        enchanted("DIAMOND_SWORD", "Life-Steal 3", false);
        // Attack damage 0 isolates the steal: 0.5 times level 3 takes 1.5, leaving 18.5.
        run("spawn ZOMBIE zed 2 64 0", "alice attack zed 0");
        assertTrue(run("status zed").contains("zed: health 18.50"));
        setConfig("enchants.Life-Steal.stealMultiplier", 1.0);
        // With multiplier 1.0 the steal is 3, so 18.5 becomes 15.5; a drop of 6 would mean the
        // enchant fired twice after the reload.
        run("cenchants reload", "alice attack zed 0");
        assertTrue(run("status zed").contains("zed: health 15.50"));
        setConfig("enchants.Life-Steal.enabled", false);
        // Disabled in config, the hit leaves health at 15.5.
        run("cenchants reload", "alice attack zed 0");
        assertTrue(run("status zed").contains("zed: health 15.50"));

        // A switchable task from before the reload stops; re-sneaking starts one task only.
        run("alice hold DIAMOND_CHESTPLATE", "alice /cench Inferno 5", "alice wear", "alice hold DIAMOND_HELMET",
                "alice /cench Potion-Speed 2", "alice wear", "spawn ZOMBIE zom 3 64 0", "alice sneak on", "tick 1");
        setConfig("enchants.Potion-Speed.amplifierBase", 1);
        // The zombie loses 2 in these 11 ticks, as with one Inferno task in the Inferno test; a
        // task left over from before the reload would take more.
        run("cenchants reload", "alice sneak off", "alice sneak on", "tick 11");
        assertTrue(run("status zom").contains("zom: health 18.00"));
        // The ambient effect is taken off once, and put on again with the reloaded amplifier.
        run("alice unwear helmet", "tick 1");
        // Taking the helmet off clears the effect list within one tick.
        assertTrue(run("status alice").contains("effects: \n"));
        run("alice hold DIAMOND_HELMET", "alice /cench Potion-Speed 2", "alice wear", "tick 1");
        // After the reload with amplifierBase 1, the same level-2 helmet shows SPEED 2 where the
        // default gave SPEED 1.
        assertTrue(run("status alice").contains("effects: SPEED 2 "));
    }

    @Test
    void wallClimbPushesUpOnlyWhileSneakingBesideAWall() {
        enchanted("DIAMOND_BOOTS", "Wall-Climb 3", true);
        // Sneaking with no block beside the player gives no push.
        run("alice sneak on", "tick 2");
        assertTrue(run("status alice").contains("velocity 0.00,0.00,0.00"));
        // A wall next to the player without sneaking also gives none.
        run("alice sneak off", "setblock 1 64 0 STONE", "tick 2");
        assertTrue(run("status alice").contains("velocity 0.00,0.00,0.00"));
        run("alice sneak on", "tick 1");
        // Both together push 0.45 up and reset the fall distance to 0.
        assertTrue(run("status alice").contains("velocity 0.00,0.45,0.00 fall 0.00"));
    }

    @Test
    void grapplingHookPullsShooterToBlockAndEntityToShooter() {
        enchanted("BOW", "Grappling-Hook 1", false);
        // The shooter is pulled toward the block hit at x=9, with 0.30 up and a small z part.
        run("setblock 9 64 0 STONE", "alice shoot 9 64 0", "tick 3");
        assertTrue(run("status alice").contains("velocity 1.80,0.30,-0.11"));
        // Hitting an entity pulls the shooter toward it (z +1.80), while the zombie still has no
        // velocity after two ticks; one tick later it is pulled back toward the shooter (z -1.80).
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
        // A level-2 helmet alone shows SPEED 1; adding level-1 boots raises it to SPEED 2, and
        // taking both off empties the effect list.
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
        // Level 2 gives POISON 1 lasting 140 ticks.
        assertTrue(run("status zed").contains("effects: POISON 1 (140 ticks)"));
    }

    @Test
    void bounceCancelsDropAndPushesUpAndForward() {
        enchanted("DIAMOND_BOOTS", "Bounce 3", true);
        // Dropping while wearing Bounce 3 boots keeps the dirt in hand, leaves no dropped entity
        // and pushes the player 1.2 up and 0.8 along z.
        run("alice hold DIRT", "alice drop");
        String status = run("status alice");
        assertTrue(status.contains("velocity 0.00,1.20,0.80") && status.contains("hand: DIRT"));
        assertFalse(run("entities").contains("DROPPED_ITEM"));
    }

    @Test
    void infernoHurtsNearbyMobsWhileChargingAndStopsWhenFull() {
        enchanted("DIAMOND_CHESTPLATE", "Inferno 5", true);
        // The zombie 3 blocks off loses 2 in 11 ticks while the pig 20 blocks off keeps 20; a
        // blaze-shoot sound comes within the next 100 ticks, and no flame particles show in the 30
        // after.
        run("spawn ZOMBIE zed 3 64 0", "spawn PIG far 20 64 0", "alice sneak on", "tick 11");
        assertTrue(run("status zed").contains("zed: health 18.00"));
        assertTrue(run("tick 100").contains("[sound] ENTITY_BLAZE_SHOOT"));
        assertTrue(run("status far").contains("far: health 20.00"));
        assertFalse(run("tick 30").contains("FLAME"));
    }

    @Test
    void repelForceThrowsNearbyEntitiesAfterFiveCycles() {
        enchanted("DIAMOND_CHESTPLATE", "RepelForce 1", true);
        // Forty ticks do nothing; tick 41 throws the zombie 3 blocks away outward (+0.8 on x) and
        // 1.0 up, while the pig 10 blocks off stays still.
        run("spawn ZOMBIE zed 3.5 64 0.5", "spawn PIG far 10 64 0", "alice sneak on", "tick 40");
        assertTrue(run("status zed").contains("velocity 0.00,0.00,0.00"));
        run("tick 1");
        assertTrue(run("status zed").contains("velocity 0.80,1.00,0.00"));
        assertTrue(run("status far").contains("velocity 0.00,0.00,0.00"));
    }

    @Test
    void autoSmeltDropsIngotsForOres() {
        enchanted("DIAMOND_PICKAXE", "Auto-Smelt", false);
        // Iron and gold ore drop their ingots and no ore item; the entity list is read after one
        // tick.
        run("setblock 2 64 0 IRON_ORE", "setblock 3 64 0 GOLD_ORE", "alice break 2 64 0", "alice break 3 64 0", "tick 1");
        String entities = run("entities");
        assertTrue(entities.contains("IRON_INGOT") && entities.contains("GOLD_INGOT") && !entities.contains("_ORE"));
    }

    @Test
    void autoPickupPutsDropsIntoInventory() {
        enchanted("DIAMOND_SHOVEL", "Auto-Pickup", false);
        // The dirt lands in inventory slot 1 and nothing is dropped.
        run("setblock 2 64 0 DIRT", "alice break 2 64 0", "tick 1");
        assertTrue(run("status alice").contains("; 1=DIRT"));
        assertFalse(run("entities").contains("DROPPED_ITEM"));
    }

    @Test
    void enchantUseEventCancelsOrLowersTheEffect() {
        List<String> used = new ArrayList<>();
        // The first use is cancelled and every later one is lowered to level 1.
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
        // Cancelled, the first hit lands only its base 1 damage (20 to 19), and one use is
        // recorded.
        assertEquals(List.of("Life-Steal"), used);
        assertTrue(run("status zed").contains("zed: health 19.00"));
        // At level 1 the steal is 0.5, so the second hit takes 19-1-0.5=17.5.
        run("alice attack zed");
        assertTrue(run("status zed").contains("zed: health 17.50"));
    }

    @Test
    void dropListenerSeesAndChangesTheDrops() {
        List<String> seen = new ArrayList<>();
        // No enchanted tool is used here, yet the event fires for the plain break with [DIRT], and
        // the gold ingot the listener adds is dropped beside the dirt.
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

    private String give(String material, String enchant) {
        return run("join alice op", "alice hold " + material, "alice /cench " + enchant);
    }

    private static int count(String output, String text) {
        // split with limit -1 keeps trailing empty parts, so a match at the very end still counts;
        // text is read as a regular expression.
        return output.split(text, -1).length - 1;
    }

    @Test
    void targetExplosionTrailsTheArrowAndExplodesAtTheHit() {
        give("BOW", "Target-Explosion 3");
        // Flame particles trail the arrow in flight; the explosion at the zombie has power 1.8 at
        // level 3 and sets fire, and the trail stops after it.
        String flight = run("spawn ZOMBIE zed 20.5 64 0.5", "alice shoot zed", "tick 4");
        assertFalse(flight.contains("Could not pass event"));
        assertTrue(flight.contains("[particle] FLAME x3 at 3.83 65.35 0.50\n[particle] FLAME x3 at 10.50 64.81 0.50"), flight);
        assertTrue(run("tick 4").contains("[explosion] at 20.50 64.00 0.50 power 1.80 fire true"));
        assertFalse(run("tick 10").contains("FLAME"));
    }

    @Test
    void itemMagnetPullsDropsWhileSneaking() {
        give("DIAMOND_HELMET", "Item-Magnet 3");
        // The stone drop lies still until the wearer sneaks; four sneaking ticks give it -0.85 on
        // x toward the player and 0.36 up.
        run("alice wear", "alice hold STONE", "alice break 5 63 0", "tick 4");
        assertFalse(run("entities").contains("velocity"));
        assertTrue(run("alice sneak on", "tick 4", "entities").contains("DROPPED_ITEM at 5.50 63.50 0.50 STONE velocity -0.85,0.36,0.00"));
    }

    @Test
    void tornadoSpinsNearbyEntitiesAroundTheSneakingPlayer() {
        give("DIAMOND_CHESTPLATE", "Tornado 1");
        // The zombie 5 blocks away on x gets 1.0 along z and 0.30 up; the pig 40 blocks away is
        // not moved.
        run("alice wear", "spawn ZOMBIE zed 5.5 64 0.5", "spawn PIG pig 40.5 64 0.5", "alice sneak on", "tick 5");
        assertTrue(run("status zed").contains("velocity 0.00,0.30,1.00"));
        assertTrue(run("status pig").contains("velocity 0.00,0.00,0.00"));
    }

    @Test
    void allyHealGivesHealthToOwnSummonsOnly() {
        give("DIAMOND_CHESTPLATE", "Necromancy 1");
        // Necromancy summons a zombie after 100 sneaking ticks; the creeper is hurt to 15 and hits
        // the zombie down to 15. Five ticks of Ally-Heal then move 1.32 from wearer to summon (20
        // to 18.68, 15 to 16.32), while the creeper, not a summon, stays at 15.
        run("alice /cench Ally-Heal 1", "alice wear", "alice sneak on", "tick 100", "alice sneak off",
                "spawn CREEPER cre 3.5 64 0.5", "alice attack cre 5", "cre attack ZOMBIE 5", "alice sneak on", "tick 5");
        assertTrue(run("status alice").contains("health 18.68"));
        assertTrue(run("status ZOMBIE").contains("health 16.32"));
        assertTrue(run("status cre").contains("health 15.00"));
    }

    @Test
    void blockExplosionBreaksTheNeighboursWithDrops() {
        give("DIAMOND_PICKAXE", "Block-Explosion 1");
        assertTrue(run("alice break 0 60 0").contains("[particle] EXPLOSION_NORMAL x1 at 0.00 60.00 0.00"));
        // The broken block and its six face neighbours turn to air, while the block two steps
        // along x and the diagonal one stay stone; at least seven stone drops appear.
        assertEquals("AIR\n".repeat(7) + "STONE\nSTONE\n", run("block 0 60 0", "block 1 60 0", "block -1 60 0", "block 0 61 0",
                "block 0 59 0", "block 0 60 1", "block 0 60 -1", "block 2 60 0", "block 1 61 0"));
        String entities = run("entities");
        assertTrue(entities.contains("DROPPED_ITEM at 1.50 60.50 0.50 STONE") && count(entities, "STONE") >= 7);
    }

    @Test
    void lumberFellsTheTreeAndWearsTheAxe() {
        give("DIAMOND_AXE", "Lumber 3");
        // The three stacked logs and the three leaves touching the tree are felled and dropped;
        // the log at x=9, not joined to it, stays.
        run("setblock 5 64 5 LOG", "setblock 5 65 5 LOG", "setblock 5 66 5 LOG", "setblock 5 67 5 LEAVES",
                "setblock 6 66 5 LEAVES", "setblock 4 66 5 LEAVES", "setblock 9 64 5 LOG", "alice break 5 64 5");
        assertEquals("AIR\nAIR\nAIR\nLOG\n", run("block 5 64 5", "block 5 67 5", "block 6 66 5", "block 9 64 5"));
        String entities = run("entities");
        assertEquals(3, count(entities, "LOG"));
        assertEquals(3, count(entities, "LEAVES"));
        // After felling, the axe's lore is unchanged and its damage reads 6.
        assertTrue(run("status alice").contains("Lumber 3, , Status: ENABLED, Press Q to disable this item., Press CTRL + Q to disable equipped items.] damage 6"));
    }

    @Test
    void fuseExplodesTntAndCreepers() {
        give("BOW", "Fuse 1");
        // TNT hit by the arrow explodes with power 1 and fire and turns to air; a creeper explodes
        // too, a zombie does not.
        assertTrue(run("setblock 6 64 0 TNT", "alice shoot 6 64 0", "tick 3").contains("[explosion] at 6.00 64.00 0.00 power 1.00 fire true"));
        assertEquals("AIR\n", run("block 6 64 0"));
        assertTrue(run("spawn CREEPER cre 0.5 64 9.5", "alice shoot cre", "tick 3").contains("[explosion] at 0.50 64.00 9.50 power 1.00"));
        assertFalse(run("spawn ZOMBIE zed 9.5 64 0.5", "alice shoot zed", "tick 3").contains("[explosion]"));
    }

    @Test
    void glideTurnsFallingIntoForwardSpeedHighUp() {
        give("DIAMOND_LEGGINGS", "Glide 3");
        // At height 80, sneaking gives only a -0.25 fall speed with fall distance 1.25; at 76 the
        // fall distance reads 5.15 and a forward speed of 1.0 appears on z.
        run("alice wear", "alice tp 0.5 80 0.5", "alice sneak on", "tick 1");
        assertTrue(run("status alice").contains("velocity 0.00,-0.25,0.00 fall 1.25"));
        assertTrue(run("alice tp 0.5 76 0.5", "tick 1", "status alice").contains("velocity 0.00,-0.25,1.00 fall 5.15"));
        // Three blocks above the ground nothing changes.
        assertTrue(run("alice tp 0.5 66 0.5", "tick 1", "status alice").contains("velocity 0.00,-0.25,1.00 fall 5.15"));
    }

    @Test
    void necromancySummonsZombiesThatSpareTheirOwner() {
        // bob stands for a teammate that a protection plug-in keeps from harm.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void protectBob(EntityDamageByEntityEvent event) {
                if (event.getEntity().getName().equals("bob"))
                    event.setCancelled(true);
            }
        }, console.getServer().getPlugin());
        give("DIAMOND_CHESTPLATE", "Necromancy 2");
        // Level 2 summons two zombies after 100 sneaking ticks.
        assertEquals(2, count(run("alice wear", "alice sneak on", "tick 100", "entities"), "ZOMBIE at"));
        // Targeting the owner, or a player whose damage the listener cancels, is turned onto the
        // creeper; the summon's hit on its owner does nothing, and the owner quitting removes the
        // summons.
        assertTrue(run("spawn CREEPER cre 3.5 64 0.5", "join bob", "target ZOMBIE alice").contains("ZOMBIE targets cre"));
        assertTrue(run("target ZOMBIE bob").contains("ZOMBIE targets cre"));
        assertTrue(run("ZOMBIE attack alice 5", "status alice").contains("alice: health 20.00"));
        assertFalse(run("quit alice", "entities").contains("ZOMBIE"));
    }

    @Test
    void switchableArmourStopsWhenTakenOffWhileSneaking() {
        give("DIAMOND_CHESTPLATE", "Tornado 1");
        // Taken off while still sneaking, the chestplate's task stops: no more sounds and no push
        // on the new zombie, though the player still sneaks.
        assertTrue(run("alice wear", "alice sneak on", "tick 5").contains("[sound] ENTITY_BLAZE_SHOOT"));
        String after = run("alice unwear chestplate", "spawn ZOMBIE zed 5.5 64 0.5", "tick 60", "status zed", "status alice");
        assertFalse(after.contains("[sound]"));
        assertTrue(after.contains("velocity 0.00,0.00,0.00") && after.contains("sneaking true"));

        // A piece that wears down while its task runs still switches off: sneaking again runs one task.
        run("alice hold DIAMOND_CHESTPLATE", "alice /cench Tornado 1", "alice wear", "alice sneak off", "alice sneak on", "tick 5");
        // Durability is set directly on the worn piece; the 44 ticks after sneaking again must
        // hold exactly three blaze shots.
        console.getServer().getPlayer("alice").getInventory().getChestplate().setDurability((short) 3);
        assertEquals(3, count(run("alice sneak off", "alice sneak on", "tick 44"), "BLAZE_SHOOT"));
    }
}
