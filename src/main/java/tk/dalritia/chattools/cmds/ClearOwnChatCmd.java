/*
 * Answers a command by pushing the sender's own chat out of view with blank lines and then sending
 * a confirmation from messages.yml, with & colour codes translated; a sender without
 * ct.clearownchat gets only the no-permission message.
 */
package tk.dalritia.chattools.cmds;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

import tk.dalritia.chattools.SettingsManager;

public class ClearOwnChatCmd implements CommandExecutor {

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(sender.hasPermission("ct.clearownchat")) {
			// As /cc, but the 201 empty lines go to the sender alone.
			for(int i = 0;i <= 200;i++) {
				sender.sendMessage("");
			}
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', (String) SettingsManager.getMessages().get("clearownchat")));
		} else {
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', (String) SettingsManager.getMessages().get("no-permission")));
		}
		return true;
	}

}
