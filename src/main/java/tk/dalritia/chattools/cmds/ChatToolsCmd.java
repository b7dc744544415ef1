/*
 * Handles the /ct command by dispatching on the first argument, ignoring case, to help text, a
 * config reload, blocked-word add and remove, a per-player notification toggle, and editing of two
 * string lists in the plugin config: "announcements" and "warning-cmds". Each mutating list
 * subcommand checks permission and arguments first, then reads the list, changes it, writes it
 * back with set, saves and reloads. Notification opt-outs go to the users file from
 * SettingsManager, not to the plugin config. Every path returns true, so Bukkit never prints the
 * command's usage line.
 */
package tk.dalritia.chattools.cmds;

import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

import tk.dalritia.chattools.ChatTools;
import tk.dalritia.chattools.SettingsManager;

public class ChatToolsCmd implements CommandExecutor {

	/**
	 * Resolved once when the executor is constructed, so it keeps whatever ChatTools.getPlugin()
	 * returned at that moment.
	 */
	private ChatTools plugin = ChatTools.getPlugin();
	/**
	 * This is fetched again on every command, because plugin.reloadConfig() replaces the object, and
	 * every subcommand below reads and writes it.
	 */
	private FileConfiguration config;
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		config = plugin.getConfig();

		// Built up front because six branches may send it; '&' colour codes from the messages file
		// become Minecraft colour codes.
		String noPerms = ChatColor.translateAlternateColorCodes('&', (String) SettingsManager.getMessages().get("no-permission"));
		
		if(args.length == 0) {
			sender.sendMessage(ChatColor.GREEN + "ChatTools v" + plugin.getDescription().getVersion());
			sender.sendMessage(ChatColor.GREEN + "Type /ct help for a list of commands.");
		} else if(args[0].equalsIgnoreCase("help")){
			sender.sendMessage("/ct - Shows version info");
			sender.sendMessage("/ct help - Shows a list of commands and their usage");
			sender.sendMessage("/ct reload - Reloads the plugin configuration");
			sender.sendMessage("/ct addword - Adds a blocked word");
			sender.sendMessage("/ct removeword - Removes a word blocked word");
			sender.sendMessage("/ct notify - Disables and enables notifications for you");
			sender.sendMessage("/cc - Clears the chat");
			sender.sendMessage("/ci - Clears your chat");
			sender.sendMessage("/ct an - Announcement management");
			sender.sendMessage("/ct warn - Warnings management");
		} else if(args[0].equalsIgnoreCase("reload")) {
			if(sender.hasPermission("ct.reload")) {
				plugin.reloadConfig();
				plugin.loadWords();
				sender.sendMessage(ChatColor.GREEN + "Config reloaded");
			} else {
				sender.sendMessage(noPerms);
			}
		} else if(args[0].equalsIgnoreCase("addword")) {
			if(sender.hasPermission("ct.blockedwords.add")) {
				// Only args[1] is used, so "/ct addword foo bar" adds just "foo".
				if (args.length > 1) {
					plugin.addWord(args[1]);
					sender.sendMessage(ChatColor.GREEN + "Added Word");
				} else {
					sender.sendMessage("Provide a Word");
				}
			} else {
				sender.sendMessage(noPerms);
			}
		} else if(args[0].equalsIgnoreCase("removeword")) {
			if (sender.hasPermission("ct.blockedwords.remove")) {
				if (args.length > 1) {
					plugin.removeWord(args[1]);
					sender.sendMessage(ChatColor.RED + "Removed Word");
				} else {
					sender.sendMessage("Provide a Word");
				}
			} else {
				sender.sendMessage(noPerms);
			}
		} else if(args[0].equalsIgnoreCase("notify")) {
			if(!sender.hasPermission("ct.blockedwords.notify")) {
				sender.sendMessage(noPerms);
				return true;
			}
			if(!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.RED + "Only players can use this command.");
				return true;
			}
			Player p = (Player) sender;
			
			// Creating the section first means the get below returns a section rather than null
			// before getKeys is called on it.
			if(!SettingsManager.getUsers().contains("notify-exempt")) {
				SettingsManager.getUsers().createSection("notify-exempt");
			}
			
			// Presence of the player's UUID as a direct child key of "notify-exempt" is the whole
			// toggle: if it is present it is removed and "notifications-on" is sent, and if it is
			// absent it is added and "notifications-off" is sent.
			if(((ConfigurationSection) SettingsManager.getUsers().get("notify-exempt")).getKeys(false).contains(p.getUniqueId().toString())) {
				// Setting the path to null deletes the UUID key together with its "enabled" child.
				SettingsManager.getUsers().set("notify-exempt." + p.getUniqueId().toString(), null);
				SettingsManager.getUsers().save();
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', (String) SettingsManager.getMessages().get("notifications-on")));
			} else {
				// The stored entry ends up as notify-exempt.<uuid>.enabled: true, but the toggle
				// above only tests whether the UUID key is present.
				SettingsManager.getUsers().createSection("notify-exempt." + p.getUniqueId().toString());
				SettingsManager.getUsers().createSection("notify-exempt." + p.getUniqueId().toString() + ".enabled");
				SettingsManager.getUsers().set("notify-exempt." + p.getUniqueId().toString() + ".enabled", true);
				SettingsManager.getUsers().save();
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', (String) SettingsManager.getMessages().get("notifications-off")));
			}
		} else if(args[0].equalsIgnoreCase("an")) {
			if(!sender.hasPermission("ct.announcements.manage")) {
				sender.sendMessage(noPerms);
				return true;
			}
			
			// With just "/ct an" there is no subcommand to run, so only the hint is sent.
			if(args.length == 1) {
				sender.sendMessage("Possible arguments: add, remove, set, list");
				return true;
			}

			// This runs before the subcommand is validated, so even a rejected subcommand can
			// leave an empty "announcements" section saved.
			if(!config.contains("announcements")) {
				config.createSection("announcements");
				plugin.saveConfig();
			}
			
			if(args[1].equalsIgnoreCase("add")) {
				if(args.length <= 2) {
					sender.sendMessage("Usage: /ct an add <message>");
					return true;
				}
				
				String message = "";
			
				// Words from index 2 onward are joined with single spaces; "/ct an add Server
				// restarts soon" gives args [an, add, Server, restarts, soon] and the message
				// "Server restarts soon".
				for(int i = 2;i < args.length;i++) {
					if(message.equals("")) {
						message = args[i];
					} else {
						message = message + " " + args[i];
					}
				}
				
				// The changed list is written back with set, so the change reaches the config
				// whatever list object getStringList returned.
				List<String> previous = config.getStringList("announcements");
				previous.add(message);
				config.set("announcements", previous);
				// Saving before reloading keeps the file and the reloaded config in step; the
				// config field still points at the old object, which this call does not touch
				// again.
				plugin.saveConfig();
				plugin.reloadConfig();

				sender.sendMessage("Added '" + message + "' to the announcements!");
			} else if(args[1].equalsIgnoreCase("set")) {
				// "set" needs the subcommand, a number and at least one message word, so fewer
				// than four arguments stops here.
				if(args.length <= 3) {
					sender.sendMessage("Usage: /ct an set # <message>");
					return true;
				}
				
				String message = "";
				
				// The message starts at index 3 because index 2 holds the announcement number.
				for(int i = 3;i < args.length;i++) {
					if(message.equals("")) {
						message = args[i];
					} else {
						message = message + " " + args[i];
					}
				}
				
				int anNumber;
				try {
					// parseInt throws for text such as "abc" and for numbers outside the int range
					// such as "99999999999".
					anNumber = Integer.parseInt(args[2]);
				} catch(Exception e) {
					sender.sendMessage(ChatColor.RED + "Argument 3 is not a number!");
					return true;
				}
				
				try {
					// Valid numbers are 1 to the list size; with 3 announcements, 0 and 4 are both
					// rejected.
					if(anNumber < 1 || config.getStringList("announcements").size() < anNumber) {
						sender.sendMessage(ChatColor.RED + "Announcement #" + anNumber + " doesn't exist!");
						return true;
					}
				} catch (Exception e) {
					sender.sendMessage(ChatColor.RED + "Announcement #" + anNumber + " doesn't exist!");
					return true;
				}
				
				List<String> previous = config.getStringList("announcements");
				// User numbers are 1-based and list indexes 0-based, so #2 replaces index 1.
				previous.set(anNumber - 1, message);
				config.set("announcements", previous);
				plugin.saveConfig();
				plugin.reloadConfig();

				sender.sendMessage("Set announcement #" + anNumber + " to '" + message + "'!");
			} else if(args[1].equalsIgnoreCase("remove")) {
				if(args.length <= 2) {
					sender.sendMessage("Usage: /ct an remove #");
					return true;
				}
				
				int anNumber;
				try {
					anNumber = Integer.parseInt(args[2]);
				} catch(Exception e) {
					sender.sendMessage(ChatColor.RED + "Argument 3 is not a number!");
					return true;
				}
				
				try {
					if(anNumber < 1 || config.getStringList("announcements").size() < anNumber) {
						sender.sendMessage(ChatColor.RED + "Announcement #" + anNumber + " doesn't exist!");
						return true;
					}
				} catch (Exception e) {
					sender.sendMessage(ChatColor.RED + "Announcement #" + anNumber + " doesn't exist!");
					return true;
				}
				
				List<String> previous = config.getStringList("announcements");
				// remove(int) removes by position and later entries shift down: removing #1 from
				// [A, B, C] leaves [B, C], and the old #2 becomes #1.
				previous.remove(anNumber - 1);
				config.set("announcements", previous);
				plugin.saveConfig();
				plugin.reloadConfig();

				sender.sendMessage("Removed announcement #" + anNumber + "!");
			} else if(args[1].equalsIgnoreCase("list")) {
				// Shown numbers are i + 1, while plugin.getAn gets the 0-based index i; an empty
				// list prints nothing.
				for(int i = 0;i < config.getStringList("announcements").size();i++) {
					sender.sendMessage((i + 1) + ". " + plugin.getAn(i));
				}
			} else if(args[1].equalsIgnoreCase("prefix")) {
				// Words from index 2 onward form the prefix, so at least one word after "prefix"
				// is required.
				if(args.length == 2) {
					sender.sendMessage("Usage: /ct an prefix <message>");
					return true;
				}
				
				String message = "";
			
				for(int i = 2;i < args.length;i++) {
					if(message.equals("")) {
						message = args[i];
					} else {
						message = message + " " + args[i];
					}
				}
				
				// Any earlier "an-prefix" value is overwritten, not appended to.
				config.set("an-prefix", message);
				plugin.saveConfig();
				plugin.reloadConfig();

				sender.sendMessage("Set the announcement to '" + message + "'!");
			} else {
				sender.sendMessage("Invalid argument.");
			}
		} else if(args[0].equalsIgnoreCase("warn")) {
			// Warning commands follow the same add, set, remove and list flow as announcements,
			// using the "warning-cmds" list and this permission.
			if(!sender.hasPermission("ct.blockedwords.managewarnings")) {
				sender.sendMessage(noPerms);
				return true;
			}
			
			if(args.length == 1) {
				sender.sendMessage("Possible arguments: add, remove, set, list");
				return true;
			}

			// As with announcements, the empty section is saved before the subcommand is checked.
			if(!config.contains("warning-cmds")) {
				config.createSection("warning-cmds");
				plugin.saveConfig();
			}
			
			if(args[1].equalsIgnoreCase("add")) {
				if(args.length <= 2) {
					sender.sendMessage("Usage: /ct warn add <message>");
					return true;
				}
				
				String message = "";
			
				// Same joining as announcements: "/ct warn add kick %player%" stores "kick
				// %player%".
				for(int i = 2;i < args.length;i++) {
					if(message.equals("")) {
						message = args[i];
					} else {
						message = message + " " + args[i];
					}
				}
				
				List<String> previous = config.getStringList("warning-cmds");
				previous.add(message);
				config.set("warning-cmds", previous);
				plugin.saveConfig();
				plugin.reloadConfig();

				sender.sendMessage("Added '" + message + "' to the warning commands!");
			} else if(args[1].equalsIgnoreCase("set")) {
				if(args.length <= 3) {
					sender.sendMessage("Usage: /ct warn set # <message>");
					return true;
				}
				
				String message = "";
				
				for(int i = 3;i < args.length;i++) {
					if(message.equals("")) {
						message = args[i];
					} else {
						message = message + " " + args[i];
					}
				}
				
				int warnNumber;
				try {
					// Same parse rule as for announcements; any parse failure ends the command
					// with this message.
					warnNumber = Integer.parseInt(args[2]);
				} catch(Exception e) {
					sender.sendMessage(ChatColor.RED + "Argument 3 is not a number!");
					return true;
				}
				
				try {
					// With 2 warning commands, only 1 and 2 pass this check.
					if(warnNumber < 1 || config.getStringList("warning-cmds").size() < warnNumber) {
						sender.sendMessage(ChatColor.RED + "Warning command #" + warnNumber + " doesn't exist!");
						return true;
					}
				} catch (Exception e) {
					sender.sendMessage(ChatColor.RED + "Warning command #" + warnNumber + " doesn't exist!");
					return true;
				}
				
				List<String> previous = config.getStringList("warning-cmds");
				// Number n replaces index n - 1 and leaves the list length unchanged.
				previous.set(warnNumber - 1, message);
				config.set("warning-cmds", previous);
				plugin.saveConfig();
				plugin.reloadConfig();

				sender.sendMessage("Set warning commands #" + warnNumber + " to '" + message + "'!");
			} else if(args[1].equalsIgnoreCase("remove")) {
				if(args.length <= 2) {
					sender.sendMessage("Usage: /ct warn remove #");
					return true;
				}
				
				int warnNumber;
				try {
					warnNumber = Integer.parseInt(args[2]);
				} catch(Exception e) {
					sender.sendMessage(ChatColor.RED + "Argument 3 is not a number!");
					return true;
				}
				
				try {
					if(warnNumber < 1 || config.getStringList("warning-cmds").size() < warnNumber) {
						sender.sendMessage(ChatColor.RED + "Warning command #" + warnNumber + " doesn't exist!");
						return true;
					}
				} catch (Exception e) {
					sender.sendMessage(ChatColor.RED + "Warning command #" + warnNumber + " doesn't exist!");
					return true;
				}
				
				List<String> previous = config.getStringList("warning-cmds");
				// Entries after the removed one move up by one position, so their numbers drop by
				// one.
				previous.remove(warnNumber - 1);
				config.set("warning-cmds", previous);
				plugin.saveConfig();
				plugin.reloadConfig();

				sender.sendMessage("Removed warning command #" + warnNumber + "!");
			} else if(args[1].equalsIgnoreCase("list")) {
				// Entries are read straight from the config list here, unlike announcements, which
				// go through plugin.getAn.
				for(int i = 0;i < config.getStringList("warning-cmds").size();i++) {
					sender.sendMessage((i + 1) + ". " + config.getStringList("warning-cmds").get(i));
				}
			} else {
				sender.sendMessage("Invalid argument.");
			}
		} else {
			// Any first argument not matched above ends up here.
			sender.sendMessage(ChatColor.RED + "Invalid argument.");
		}
		
		return true;
	}

}
