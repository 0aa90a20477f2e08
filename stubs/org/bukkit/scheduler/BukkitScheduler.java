// Stand-in for the Bukkit API (not served by any registry): tasks run only as ticks pass; a delay
// of 0 or 1 means the next tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable runnable) {
        return runTaskTimer(plugin, runnable, 1, -1);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        return runTaskTimer(plugin, runnable, delay, -1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** Passes one tick: runs every task that is due, in the order they were scheduled. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.isCancelled() || task.nextTick > currentTick)
                continue;
            try {
                task.runnable.run();
            } catch (RuntimeException ex) {
                Bukkit.getLogger().log(Level.SEVERE, "Task threw an exception", ex);
            }
            if (task.period > 0)
                task.nextTick = currentTick + task.period;
            else
                task.cancel();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
