// Stand-in for the bStats Metrics class shaded into the plug-in: it keeps the custom charts and,
// 6000 ticks (five minutes) after the first chart is added and every 36000 ticks (30 minutes)
// after, evaluates each chart and logs its data instead of sending it.
package calberex.minecraft.cenchants.deps.bstats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class Metrics {

    private static final long FIRST_SUBMIT_DELAY = 6000L;
    private static final long SUBMIT_PERIOD = 36000L;

    private final Plugin plugin;
    private final List<AdvancedBarChart> charts = new ArrayList<>();
    private boolean scheduled = false;

    // Called from a field initializer of the plug-in, so this only keeps the plug-in; the timer
    // starts with the first chart.
    public Metrics(Plugin plugin) {
        this.plugin = plugin;
    }

    public void addCustomChart(AdvancedBarChart chart) {
        charts.add(chart);
        if (!scheduled) {
            scheduled = true;
            Bukkit.getScheduler().runTaskTimer(plugin, this::submitData, FIRST_SUBMIT_DELAY, SUBMIT_PERIOD);
        }
    }

    private void submitData() {
        for (AdvancedBarChart chart : charts) {
            Map<String, int[]> data;
            try {
                data = chart.callable.call();
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "[Metrics] Failed to get data for custom chart with id " + chart.chartId, e);
                continue;
            }
            StringBuilder text = new StringBuilder("{");
            if (data != null) {
                for (Map.Entry<String, int[]> entry : new TreeMap<>(data).entrySet()) {
                    if (text.length() > 1) {
                        text.append(", ");
                    }
                    text.append(entry.getKey()).append('=').append(Arrays.toString(entry.getValue()));
                }
            }
            text.append('}');
            plugin.getLogger().info("[Metrics] " + chart.chartId + ": " + text);
        }
    }

    public static class AdvancedBarChart {

        private final String chartId;
        private final Callable<Map<String, int[]>> callable;

        public AdvancedBarChart(String chartId, Callable<Map<String, int[]>> callable) {
            this.chartId = chartId;
            this.callable = callable;
        }
    }
}
