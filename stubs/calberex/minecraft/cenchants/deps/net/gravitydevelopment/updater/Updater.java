// Stand-in for Gravity's Updater (net.gravitydevelopment.updater) shaded into the plug-in: instead
// of asking dev.bukkit.org it reads a JSON array of files ({"name", "downloadUrl"}, the last one
// newest) from the URL in system property "updater.url" (a file: URL works), compares the version
// in the newest name with the plug-in's and, for DEFAULT, downloads it into the update folder.
// The check runs at once; the callback runs on the next tick.
package calberex.minecraft.cenchants.deps.net.gravitydevelopment.updater;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Updater {

    public enum UpdateType {
        DEFAULT,
        NO_DOWNLOAD
    }

    public enum UpdateResult {
        SUCCESS,
        NO_UPDATE,
        FAIL_DOWNLOAD,
        FAIL_DBO,
        FAIL_NOVERSION,
        FAIL_BADID,
        FAIL_APIKEY,
        UPDATE_AVAILABLE
    }

    public interface UpdateCallback {
        void onFinish(Updater updater);
    }

    public static final String URL_PROPERTY = "updater.url";

    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)*");

    private final Plugin plugin;
    private final File file;
    private final UpdateType type;
    private final boolean announce;
    private String latestName;
    private UpdateResult result;

    /**
     * The id argument is ignored and the check runs on the calling thread here, unlike Gravity's
     * Updater, which uses the id to pick the project it asks about and checks on a thread of its
     * own.
     */
    public Updater(Plugin plugin, int id, File file, UpdateType type, UpdateCallback callback, boolean announce) {
        this.plugin = plugin;
        this.file = file;
        this.type = type;
        this.announce = announce;
        this.result = check();
        if (callback != null) {
            Bukkit.getScheduler().runTask(plugin, () -> callback.onFinish(this));
        }
    }

    public UpdateResult getResult() {
        return result;
    }

    public String getLatestName() {
        return latestName;
    }

    private UpdateResult check() {
        String feed = System.getProperty(URL_PROPERTY);
        if (feed == null || feed.isEmpty()) {
            plugin.getLogger().warning("[Updater] No update feed: system property " + URL_PROPERTY + " is not set.");
            return UpdateResult.FAIL_DBO;
        }
        JsonArray files;
        try (Reader reader = new InputStreamReader(new URL(feed).openStream(), StandardCharsets.UTF_8)) {
            files = JsonParser.parseReader(reader).getAsJsonArray();
        } catch (IOException | RuntimeException e) {
            plugin.getLogger().warning("[Updater] Could not read the update feed " + feed + ": " + e);
            return UpdateResult.FAIL_DBO;
        }
        if (files.size() == 0) {
            plugin.getLogger().warning("[Updater] The update feed " + feed + " lists no files.");
            return UpdateResult.FAIL_BADID;
        }
        String downloadUrl;
        try {
            JsonObject latest = files.get(files.size() - 1).getAsJsonObject();
            latestName = latest.get("name").getAsString();
            JsonElement link = latest.get("downloadUrl");
            downloadUrl = link == null || link.isJsonNull() ? null : link.getAsString();
        } catch (RuntimeException e) {
            plugin.getLogger().warning("[Updater] Could not read the newest entry of the update feed " + feed + ": " + e);
            return UpdateResult.FAIL_DBO;
        }

        double remote;
        double local;
        try {
            Matcher matcher = VERSION.matcher(latestName);
            if (!matcher.find()) {
                throw new NumberFormatException("no version in \"" + latestName + "\"");
            }
            // Versions are compared as decimal numbers here, unlike Gravity's Updater, which by
            // default counts any remote version that differs from the local one as an update; a
            // name holding 1.2.3 fails Double.parseDouble and gives FAIL_NOVERSION.
            remote = Double.parseDouble(matcher.group());
            local = Double.parseDouble(plugin.getDescription().getVersion());
        } catch (NumberFormatException e) {
            plugin.getLogger().warning("[Updater] Could not compare versions: " + e.getMessage());
            return UpdateResult.FAIL_NOVERSION;
        }
        if (remote <= local) {
            return UpdateResult.NO_UPDATE;
        }
        if (type == UpdateType.NO_DOWNLOAD) {
            return UpdateResult.UPDATE_AVAILABLE;
        }
        return download(downloadUrl);
    }

    private UpdateResult download(String downloadUrl) {
        if (downloadUrl == null) {
            plugin.getLogger().warning("[Updater] The newest file \"" + latestName + "\" has no downloadUrl.");
            return UpdateResult.FAIL_DOWNLOAD;
        }
        if (announce) {
            plugin.getLogger().info("[Updater] About to download a new update: " + latestName);
        }
        File folder = Bukkit.getUpdateFolderFile();
        String fileName = file != null ? file.getName() : plugin.getName() + ".jar";
        File target = new File(folder, fileName);
        try (InputStream in = new URL(downloadUrl).openStream()) {
            Files.createDirectories(folder.toPath());
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            plugin.getLogger().warning("[Updater] Could not download " + downloadUrl + ": " + e);
            return UpdateResult.FAIL_DOWNLOAD;
        }
        if (announce) {
            plugin.getLogger().info("[Updater] Finished updating.");
        }
        return UpdateResult.SUCCESS;
    }
}
