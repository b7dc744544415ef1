// Stand-in for the Bukkit API: a plain replacement holding only what ChatTools calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares only a few calls; Bukkit's Server interface has many more.
 */
public interface Server {

	PluginManager getPluginManager();

	Collection<? extends Player> getOnlinePlayers();

	BukkitScheduler getScheduler();

	ConsoleCommandSender getConsoleSender();

	PluginCommand getPluginCommand(String name);

	boolean dispatchCommand(CommandSender sender, String commandLine);

	int broadcastMessage(String message);
}
