// Stand-in for the Bukkit API: a plain replacement holding only what ChatTools calls.
package org.bukkit.command;

public interface CommandExecutor {

	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
