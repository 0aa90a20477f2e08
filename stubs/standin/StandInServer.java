// Stand-in host: a plain in-memory stand-in for a Minecraft server, enough to load the plug-in and
// run it. It boots in the current directory (data folders under plugins/<name>/, update folder
// plugins/update/), enables a "Vault" entry with an in-memory economy, reads plugin.yml from the
// classpath, creates the main class and calls onEnable; stop calls onDisable.
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server {
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final World world = new World("world");
    private final MemoryEconomy economy = new MemoryEconomy();
    private final Logger logger = Logger.getLogger("Server");
    private PluginDescriptionFile description;
    private JavaPlugin plugin;

    /** The console: it has every permission and its messages print plainly. */
    final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            logger.info(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    /** Log lines, console messages and messages to players all print to out, without colour codes. */
    public StandInServer(PrintStream out) {
        logger.setUseParentHandlers(false);
        for (Handler handler : logger.getHandlers())
            logger.removeHandler(handler);
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println(getFormatter().format(record));
                out.flush();
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
            }
        };
        handler.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord record) {
                String text = ChatColor.stripColor(formatMessage(record));
                if (!record.getLoggerName().equals(logger.getName()))
                    text = "[" + record.getLoggerName() + "] " + text;
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    text += System.lineSeparator() + trace.toString().trim();
                }
                return text;
            }
        });
        logger.addHandler(handler);
    }

    public void start() throws ReflectiveOperationException {
        Bukkit.setServer(this);
        getUpdateFolderFile().mkdirs();
        pluginManager.enablePlugin("Vault");
        servicesManager.register(Economy.class, economy);
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        } catch (java.io.IOException ex) {
            throw new IllegalStateException(ex);
        }
        JavaPlugin.prepare(this, description);
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        logger.info("Enabling " + description.getName() + " v" + description.getVersion());
        plugin.onEnable();
    }

    public void stop() {
        logger.info("Disabling " + description.getName() + " v" + description.getVersion());
        plugin.onDisable();
    }

    public World getWorld() {
        return world;
    }

    public MemoryEconomy getEconomy() {
        return economy;
    }

    public Player join(String name, boolean op) {
        Player player = new Player(name, op, new Location(world, 0.5, 64, 0.5));
        players.put(name, player);
        world.addEntity(player);
        logger.info(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
        world.removeEntity(player);
        logger.info(player.getName() + " left the game");
    }

    /** Runs "/name args" (or "name args") as the sender, after checking the command's permission. */
    public void dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.replaceFirst("^/", "").trim().split("\\s+");
        Command command = getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        if (command.getPermission() != null && !sender.hasPermission(command.getPermission())) {
            // Always this fixed text here, while Bukkit sends the command's permission-message
            // from plugin.yml when one is set.
            sender.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command.");
            return;
        }
        // The result of onCommand is ignored here, whereas Bukkit sends the command's usage text
        // when the executor returns false.
        plugin.onCommand(sender, command, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** The plug-in's completions for the last argument of a command line. */
    public List<String> tabComplete(CommandSender sender, String line) {
        List<String> parts = new ArrayList<>(Arrays.asList(line.replaceFirst("^/", "").split(" ", -1)));
        Command command = getCommand(parts.get(0));
        if (command == null || (command.getPermission() != null && !sender.hasPermission(command.getPermission())))
            return new ArrayList<>();
        List<String> result = plugin.onTabComplete(sender, command, parts.get(0), parts.subList(1, parts.size()).toArray(new String[0]));
        // Gives an empty list on null here, while Bukkit falls back to the names of online players
        // matching the last argument.
        return result == null ? new ArrayList<>() : result;
    }

    private Command getCommand(String name) {
        // Looks up only the exact command name, so aliases declared in plugin.yml are not found
        // here, unlike Bukkit.
        Map<String, Object> settings = description.getCommands().get(name.toLowerCase());
        if (settings == null)
            return null;
        Object permission = settings.get("permission");
        return new Command(name.toLowerCase(), permission == null ? null : permission.toString());
    }

    public void tick(int ticks) {
        // Tasks run only when tick is called, while a real server runs its scheduler by itself
        // twenty times a second.
        for (int i = 0; i < ticks; i++)
            scheduler.tick();
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    @Override
    public Player getPlayer(String name) {
        // Exact-name lookup only here, while Bukkit's getPlayer also matches case-insensitively
        // and by name prefix.
        return players.get(name);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public File getUpdateFolderFile() {
        return new File("plugins", "update");
    }
}
