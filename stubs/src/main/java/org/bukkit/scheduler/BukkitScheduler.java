// Stand-in for Bukkit's BukkitScheduler (no registry serves Bukkit): runs tasks on the stand-in
// server's thread, counted in ticks that the server advances.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private static final Logger log = Logger.getLogger("Minecraft");
    private final Map<Integer, Task> tasks = new TreeMap<Integer, Task>();
    private long tick;
    private int nextId = 1;

    private static final class Task {
        final long due;
        final Runnable runnable;

        Task(long due, Runnable runnable) {
            this.due = due;
            this.runnable = runnable;
        }
    }

    /** Runs the task after the given ticks (a delay below 1 means the next tick); returns its id. */
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        int id = nextId++;
        tasks.put(id, new Task(tick + Math.max(1, delay), task));
        return id;
    }

    public void cancelTask(int id) {
        tasks.remove(id);
    }

    /** Advances one tick and runs, in the order they were scheduled, the tasks that are due. */
    public void tick() {
        tick++;
        for (Integer id : new ArrayList<Integer>(tasks.keySet())) {
            Task task = tasks.get(id);
            if (task != null && task.due <= tick) {
                tasks.remove(id);
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    log.log(Level.WARNING, "Task #" + id + " generated an exception: " + e, e);
                }
            }
        }
    }
}
