// Stand-in for the Bukkit API: a plain replacement holding only what ChatTools calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

	/**
	 * Runs task first delay ticks on, then every period ticks; returns the task's id.
	 */
	int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period);

	/**
	 * Runs task once, on the next tick.
	 */
	BukkitTask runTask(Plugin plugin, Runnable task);
}
