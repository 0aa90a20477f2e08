// Stand-in for the Bukkit API (not served by any registry): the base of a plug-in's main class. Its description,
// data folder and logger are there during construction.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private static final Map<Class<?>, JavaPlugin> plugins = new HashMap<>();
    private static Server nextServer;
    /**
     * prepare must set these before each plug-in is built, since the field initializers below read
     * them; with a null description they throw NullPointerException.
     */
    private static PluginDescriptionFile nextDescription;
    private final Server server = nextServer;
    private final PluginDescriptionFile description = nextDescription;
    private final File dataFolder = new File("plugins", description.getName());
    private final File file = new File("plugins", description.getName() + ".jar");
    private final Logger logger = Logger.getLogger(description.getName());
    private FileConfiguration config;

    protected JavaPlugin() {
        logger.setParent(server.getLogger());
        plugins.put(getClass(), this);
    }

    /** Called by the host before it creates a plug-in's main class. */
    public static void prepare(Server server, PluginDescriptionFile description) {
        nextServer = server;
        nextDescription = description;
    }

    /**
     * Gives null for a class that was never built, where Bukkit throws instead of returning null.
     */
    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        return clazz.cast(plugins.get(clazz));
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return null;
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    protected File getFile() {
        return file;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public String getName() {
        return description.getName();
    }

    @Override
    public Server getServer() {
        return server;
    }

    public FileConfiguration getConfig() {
        if (config == null)
            reloadConfig();
        return config;
    }

    public void reloadConfig() {
        // Loads only the file on disk; Bukkit's reloadConfig also sets the plug-in's embedded
        // config.yml as defaults, so missing keys here find no fallback.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save config.yml", ex);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists())
            saveResource("config.yml", false);
    }

    /** Copies a file that the plug-in carries into its data folder. */
    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        // Returns silently when the file exists and replace is false, where Bukkit logs a warning
        // that the file already exists.
        if (out.exists() && !replace)
            return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
            if (in == null)
                throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save " + path, ex);
        }
    }
}
