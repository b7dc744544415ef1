/*
 * Clears every player's visible chat by broadcasting blank lines, then broadcasts the "clearchat"
 * message with %player% replaced by the sender's name; senders without permission get the
 * no-permission message instead.
 */
package tk.dalritia.chattools.cmds;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import tk.dalritia.chattools.SettingsManager;

public class ClearChatCmd implements CommandExecutor {

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(sender.hasPermission("ct.clearchat")) {
			// i runs from 0 to 200 inclusive, so 201 blank lines are sent.
			for(int i = 0;i <= 200;i++) {
				Bukkit.broadcastMessage("");
			}
			String message = ChatColor.translateAlternateColorCodes('&', (String) SettingsManager.getMessages().get("clearchat"));
			if(sender instanceof Player) {
				Player p = (Player) sender;
				// Players are named by display name; other senders, such as the console, by
				// getName.
				Bukkit.broadcastMessage(message.replaceAll("%player%", p.getDisplayName()));
				return true;
			} else {
				Bukkit.broadcastMessage(message.replaceAll("%player%", sender.getName()));
				return true;
			}
		} else {
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', (String) SettingsManager.getMessages().get("no-permission")));
			return true;
		}
	}

}
