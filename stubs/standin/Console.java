// Stand-in host: the console of the in-memory server, one action a line (see the README). Lines
// that are no action are console commands, e.g. "cenchants list".
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetLivingEntityEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class Console {
    private static final List<String> ARMOR_SLOTS = Arrays.asList("boots", "leggings", "chestplate", "helmet");
    private final StandInServer server;
    private final PrintStream out;
    private boolean stopped;

    public Console(PrintStream out) {
        this.out = out;
        this.server = new StandInServer(out);
    }

    public StandInServer getServer() {
        return server;
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(System.out);
        console.server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!console.stopped && (line = in.readLine()) != null)
            console.run(line);
        if (!console.stopped)
            console.run("stop");
    }

    /** Runs one console line; an error in it is printed and the console goes on. */
    public void run(String line) {
        String[] a = line.trim().split("\\s+");
        if (a[0].isEmpty() || a[0].startsWith("#"))
            return;
        try {
            if (!runServerLine(line, a)) {
                LivingEntity actor = a.length > 1 ? find(a[0]) : null;
                if (actor != null)
                    runAction(actor, line.trim().substring(a[0].length()).trim(), Arrays.copyOfRange(a, 1, a.length));
                else
                    server.dispatchCommand(server.console, line);
            }
        } catch (RuntimeException ex) {
            out.println("error: " + ex);
        }
    }

    private boolean runServerLine(String line, String[] a) {
        World world = server.getWorld();
        switch (a[0]) {
            case "join":
                server.join(a[1], a.length > 2 && a[2].equals("op"));
                return true;
            case "quit":
                server.quit(player(a[1]));
                return true;
            case "tick":
                server.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                return true;
            case "stop":
                server.stop();
                stopped = true;
                return true;
            case "spawn":
                Entity spawned = world.spawnEntity(new Location(world, d(a[3]), d(a[4]), d(a[5])), EntityType.valueOf(a[1].toUpperCase()));
                spawned.setCustomName(a[2]);
                return true;
            case "setblock":
                block(a, 1).setType(Material.valueOf(a[4].toUpperCase()));
                return true;
            case "block":
                Block block = block(a, 1);
                out.println(block.getType() + (block.getState() instanceof Sign
                        ? " " + String.join(" | ", ((Sign) block.getState()).getLines()) : ""));
                return true;
            case "money":
                MemoryEconomy economy = server.getEconomy();
                economy.depositPlayer(player(a[1]), d(a[2]) - economy.getBalance(player(a[1])));
                return true;
            case "status":
                status(find(a[1]));
                return true;
            case "entities":
                for (Entity entity : world.getEntities())
                    out.println(entity.getName() + " at " + entity.getLocation()
                            + (entity instanceof LivingEntity ? " health " + ((LivingEntity) entity).getHealth() : "")
                            + (entity instanceof Item ? " " + ((Item) entity).getItemStack() : "")
                            + (entity.getVelocity().lengthSquared() > 0 ? " velocity " + entity.getVelocity() : ""));
                return true;
            case "target":
                Creature mob = (Creature) find(a[1]);
                EntityTargetLivingEntityEvent event = new EntityTargetLivingEntityEvent(mob, find(a[2]));
                if (!call(event))
                    mob.setTarget(event.getTarget());
                out.println(mob.getName() + " targets " + (mob.getTarget() == null ? "nothing" : mob.getTarget().getName()));
                return true;
            default:
                return false;
        }
    }

    private void runAction(LivingEntity actor, String rest, String[] a) {
        World world = server.getWorld();
        if (a[0].equals("tp")) {
            actor.teleport(new Location(world, d(a[1]), d(a[2]), d(a[3]), a.length > 5 ? (float) d(a[4]) : 0, a.length > 5 ? (float) d(a[5]) : 0));
            return;
        }
        if (a[0].equals("attack")) {
            LivingEntity target = find(a[1]);
            double damage = a.length > 2 ? d(a[2]) : 1;
            if (!call(new EntityDamageByEntityEvent(actor, target, EntityDamageEvent.DamageCause.ENTITY_ATTACK, damage)) && !target.isDead())
                target.damage(damage, actor);
            return;
        }
        if (a[0].equals("shoot")) {
            shoot(actor, a);
            return;
        }
        Player player = (Player) actor;
        PlayerInventory inventory = player.getInventory();
        ItemStack hand = inventory.getItemInMainHand().getType() == Material.AIR ? null : inventory.getItemInMainHand();
        switch (a[0]) {
            case "tab":
                out.println("[tab] " + String.join(", ", server.tabComplete(player, rest.substring(3).trim())));
                break;
            case "hold":
                inventory.setItemInMainHand(new ItemStack(Material.valueOf(a[1].toUpperCase())));
                break;
            case "level":
                player.setLevel(Integer.parseInt(a[1]));
                break;
            case "sneak":
                boolean sneak = a[1].equals("on");
                if (!call(new PlayerToggleSneakEvent(player, sneak)))
                    player.setSneaking(sneak);
                break;
            case "break":
                Block block = block(a, 1);
                BlockBreakEvent breakEvent = new BlockBreakEvent(block, player);
                if (!call(breakEvent)) {
                    if (breakEvent.isDropItems() && player.getGameMode() != GameMode.CREATIVE)
                        block.breakNaturally(hand);
                    else
                        block.setType(Material.AIR);
                }
                break;
            case "click":
                // Only the event is raised here: no block is placed and the held item is not used
                // afterwards, unlike a right-click on a real server.
                call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, hand, block(a, 1)));
                break;
            case "sign":
                Block signBlock = block(a, 1);
                signBlock.setType(Material.SIGN);
                String[] lines = Arrays.copyOf(rest.split("\\s+", 5)[4].split("\\|", -1), 4);
                for (int i = 0; i < 4; i++)
                    lines[i] = lines[i] == null ? "" : lines[i];
                SignChangeEvent signEvent = new SignChangeEvent(signBlock, player, lines);
                if (!call(signEvent))
                    for (int i = 0; i < 4; i++)
                        ((Sign) signBlock.getState()).setLine(i, signEvent.getLine(i));
                break;
            case "drop":
                if (hand == null)
                    break;
                Item drop = world.dropItem(player.getEyeLocation(), hand);
                if (call(new PlayerDropItemEvent(player, drop)))
                    drop.remove();
                else
                    inventory.setItemInMainHand(null);
                break;
            case "invdrop":
                int slot = Integer.parseInt(a[1]);
                boolean all = a.length > 2 && a[2].equals("all");
                ItemStack dropped = inventory.getItem(slot);
                // Both drop kinds empty the whole slot here, while on a real server a plain drop
                // from a slot throws one item and only the control drop throws the stack.
                if (!call(new InventoryClickEvent(player, inventory, slot, InventoryType.SlotType.CONTAINER, all ? ClickType.CONTROL_DROP : ClickType.DROP,
                        all ? InventoryAction.DROP_ALL_SLOT : InventoryAction.DROP_ONE_SLOT, null)) && dropped != null) {
                    inventory.setItem(slot, null);
                    world.dropItem(player.getEyeLocation(), dropped);
                }
                break;
            case "gui":
                // A right click still reports PICKUP_ALL here, where a real server reports
                // PICKUP_HALF for a right click on a stack, and no item moves after the event.
                call(new InventoryClickEvent(player, player.getOpenInventory(), Integer.parseInt(a[1]), InventoryType.SlotType.CONTAINER,
                        a.length > 2 && a[2].equals("right") ? ClickType.RIGHT : ClickType.LEFT, InventoryAction.PICKUP_ALL, null));
                break;
            case "close":
                player.closeInventory();
                break;
            case "wear":
                EntityEquipment equipment = player.getEquipment();
                int armorSlot = hand == null ? -1 : ARMOR_SLOTS.indexOf(hand.getType().name().replaceAll(".*_", "").toLowerCase());
                if (!call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, hand, null)) && armorSlot >= 0
                        && equipment.getArmorContents()[armorSlot] == null) {
                    inventory.setItem(36 + armorSlot, hand);
                    inventory.setItemInMainHand(null);
                }
                break;
            case "unwear":
                int worn = 36 + ARMOR_SLOTS.indexOf(a[1]);
                ItemStack piece = inventory.getItem(worn);
                // Reported as PICKUP_ALL here, while a real shift-click reports
                // MOVE_TO_OTHER_INVENTORY.
                if (!call(new InventoryClickEvent(player, inventory, worn, InventoryType.SlotType.ARMOR, ClickType.SHIFT_LEFT,
                        InventoryAction.PICKUP_ALL, null)) && piece != null) {
                    inventory.setItem(worn, null);
                    inventory.addItem(piece);
                }
                break;
            default:
                if (rest.startsWith("/"))
                    server.dispatchCommand(player, rest);
                else
                    out.println("error: unknown action: " + rest);
        }
    }

    /**
     * An arrow: the launch event now; it flies straight, and the hit event comes once one tick per
     * 3 blocks (at least one) has passed.
     */
    private void shoot(LivingEntity shooter, String[] a) {
        World world = server.getWorld();
        Entity hitEntity = a.length == 2 ? find(a[1]) : null;
        Block hitBlock = a.length == 2 ? null : block(a, 1);
        Location target = hitEntity != null ? hitEntity.getLocation() : hitBlock.getLocation().add(0.5, 0.5, 0.5);
        Location from = shooter.getEyeLocation();
        Projectile arrow = new Projectile(from, shooter);
        arrow.setVelocity(target.toVector().subtract(from.toVector()).normalize().multiply(3));
        world.addEntity(arrow);
        if (call(new ProjectileLaunchEvent(arrow))) {
            arrow.remove();
            return;
        }
        long ticks = Math.max(1, (long) (from.distance(target) / 3));
        Vector step = target.toVector().subtract(from.toVector()).multiply(1.0 / ticks);
        new BukkitRunnable() {
            private long flown;

            @Override
            public void run() {
                if (++flown < ticks) {
                    arrow.teleport(arrow.getLocation().add(step));
                    return;
                }
                cancel();
                arrow.teleport(target);
                call(new ProjectileHitEvent(arrow, hitEntity, hitBlock));
            }
        }.runTaskTimer(server.getPlugin(), 1, 1);
    }

    private void status(LivingEntity entity) {
        out.println(String.format(Locale.ROOT, "%s: health %.2f at %s velocity %s fall %.2f fire %d", entity.getName(), entity.getHealth(),
                entity.getLocation(), entity.getVelocity(), entity.getFallDistance(), entity.getFireTicks()));
        out.println("  effects: " + entity.getActivePotionEffects().stream().map(PotionEffect::toString).collect(Collectors.joining(", ")));
        if (!(entity instanceof Player))
            return;
        Player player = (Player) entity;
        PlayerInventory inventory = player.getInventory();
        out.println("  level " + player.getLevel() + " balance " + server.getEconomy().getBalance(player) + " sneaking " + player.isSneaking());
        out.println("  hand: " + describe(inventory.getItemInMainHand())
                + (inventory.getItemInMainHand().getDurability() != 0 ? " damage " + inventory.getItemInMainHand().getDurability() : ""));
        List<String> armor = new ArrayList<>();
        for (int i = 3; i >= 0; i--)
            armor.add(ARMOR_SLOTS.get(i) + "=" + describe(inventory.getItem(36 + i)));
        out.println("  armor: " + String.join(", ", armor));
        out.println("  inventory: " + contents(inventory, 36));
        Inventory open = player.getOpenInventory();
        if (open != null)
            out.println("  open: " + ChatColor.stripColor(open.getTitle()) + ": " + contents(open, open.getSize()));
    }

    private String contents(Inventory inventory, int size) {
        List<String> items = new ArrayList<>();
        for (int slot = 0; slot < size; slot++)
            if (inventory.getItem(slot) != null)
                items.add(slot + "=" + describe(inventory.getItem(slot)));
        return String.join("; ", items);
    }

    private static String describe(ItemStack item) {
        if (item == null)
            return "none";
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        String text = item.toString();
        if (meta != null && meta.getDisplayName() != null)
            text += " \"" + meta.getDisplayName() + "\"";
        if (meta != null && meta.getLore() != null)
            text += " " + meta.getLore();
        return ChatColor.stripColor(text);
    }

    private boolean call(Event event) {
        Bukkit.getPluginManager().callEvent(event);
        return event instanceof Cancellable && ((Cancellable) event).isCancelled();
    }

    private LivingEntity find(String name) {
        Player player = server.getPlayer(name);
        if (player != null)
            return player;
        for (Entity entity : server.getWorld().getEntities())
            if (entity instanceof LivingEntity && name.equals(entity.getName()))
                return (LivingEntity) entity;
        return null;
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null)
            throw new IllegalArgumentException("no player " + name);
        return player;
    }

    private Block block(String[] a, int from) {
        return server.getWorld().getBlockAt(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }
}
