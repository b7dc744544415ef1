// Stand-in for the Bukkit API: a plain replacement holding only what ChatTools calls.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

	public synchronized BukkitTask runTask(Plugin plugin) {
		return Bukkit.getScheduler().runTask(plugin, this);
	}
}
