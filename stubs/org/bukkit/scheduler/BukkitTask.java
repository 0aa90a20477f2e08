// Stand-in for the Bukkit API (not served by any registry): a scheduled task.
package org.bukkit.scheduler;

public class BukkitTask {
    final Runnable runnable;
    long nextTick;
    final long period;
    private boolean cancelled;

    BukkitTask(Runnable runnable, long nextTick, long period) {
        this.runnable = runnable;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
