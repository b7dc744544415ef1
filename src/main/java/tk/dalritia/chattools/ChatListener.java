package tk.dalritia.chattools;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Rewrites all-caps chat, filters blocked words in chat and commands, notifies permitted players
 * and escalates warnings.
 */
public class ChatListener implements Listener {
	
	ChatTools plugin = ChatTools.getPlugin();
	
	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		final Player player = e.getPlayer();
		if(!player.hasPermission("ct.allowcaps")) {
			String message = e.getMessage();
			// All-caps messages longer than five characters become sentence case, for example
			// "HELLO THERE" becomes "Hello there". Shorter messages skip only this rewrite.
			if(message.length() > 5 && message.equals(message.toUpperCase())) {
				message = message.substring(0, 1).toUpperCase() + message.substring(1).toLowerCase();
			}
			e.setMessage(message);
		}
		String s = swearFilter(e, e.getMessage());
		// The literal sentinel from swearFilter means cancel. Anything else is the filtered text.
		if(s.equals("!e.setCancelled(true);!")) {
			e.setCancelled(true);
		} else {
			e.setMessage(s);
		}
	}
	@EventHandler
	public void onPreCommand(PlayerCommandPreprocessEvent e) {
		// Any command beginning with "/ct" passes unfiltered, including other commands whose names
		// start with ct.
		if(e.getMessage().startsWith("/ct")) { return; }
		String s = swearFilter(e, e.getMessage());
		if(s.equals("!e.setCancelled(true);!")) {
			e.setCancelled(true);
		}else {
			e.setMessage(s);
		}
	}
	
	private String substituteSymbols(String word) {
		return word
				.replaceAll(Pattern.quote("$"), "s")
				.replaceAll("@", "a");
	}
	
	/**
	 * True for an exact match or the bad word plus one fixed suffix. With "word1", "word1ing"
	 * matches but "myword1" does not.
	 */
	private boolean isWord(String m, String badword){
		return (
				m.equals(badword)
				|| m.equals((badword+"er"))
				|| m.equals((badword+"ing"))
				|| m.equals((badword+"ers"))
				|| m.equals((badword+"in"))
				|| m.equals((badword+"rs"))
				|| m.equals((badword+"n"))
				|| m.equals((badword+"r"))
				|| m.equals((badword+"s"))
				|| m.equals((badword+"es"))
				|| m.equals((badword+"a"))
				|| m.equals((badword+"as"))
				);
	}
	
	// Returns the filtered message, or "!e.setCancelled(true);!" if the event should be cancelled
	private String swearFilter(PlayerEvent e, String message) {
		Player p = e.getPlayer();
		String origMessage = message;
		String noSwearing = ChatColor.translateAlternateColorCodes('&', (String) SettingsManager.getMessages().get("no-blocked-words"));
		String notification = ChatColor.translateAlternateColorCodes('&', (String) SettingsManager.getMessages().get("notification"));
		// Players with ct.blockedwords.bypass get their message back unchanged.
		if(!p.hasPermission("ct.blockedwords.bypass")) {
			boolean swearing = false;
			boolean starWords = plugin.getConfig().getBoolean("star-blocked-words");
			for(String word : message.split(" ")) {
				String m = word.toLowerCase().replaceAll("[^A-Za-z0-9]", "");
				// m keeps only letters and digits. m2 first maps $ to s and @ to a, so those
				// spellings match too. m2 is tried only when m does not match.
				String m2 = substituteSymbols(word.toLowerCase()).replaceAll("[^A-Za-z0-9]", "");
				for(String badword : plugin.getBlockedWords()) {
					// A blank line of words.yml is no word, and would match "", "a", "s" and the like.
					if(badword.isEmpty()) { continue; }
					if(isWord(m, badword.toLowerCase())) {
						swearing = true;
						if(starWords) {
							String star = "";
							for(int i = 0; i < m.length(); i++) {
								star = star + "*";
							}
							// Every occurrence of the raw token, punctuation included, becomes one
							// star per kept character: "wo-rd1!" becomes "*****".
							message = message.replace(word, star);
						} else {
							p.sendMessage(noSwearing);
							return "!e.setCancelled(true);!";
						}
					} else if(isWord(m2, badword.toLowerCase())) {
						swearing = true;
						if(starWords) {
							String star = "";
							for(int i = 0; i < m2.length(); i++) {
								star = star + "*";
							}
							message = message.replace(word, star);
						} else {
							p.sendMessage(noSwearing);
							return "!e.setCancelled(true);!";
						}
					}
				}
			}
			if(swearing) {
				// escape $ and \ so the message can be used as a replacement
				String notifyMsg = notification.replaceAll("%player%", p.getName()).replaceAll("%message%", Matcher.quoteReplacement(origMessage));
				for(Player pl : Bukkit.getOnlinePlayers()) {
					if(pl.hasPermission("ct.blockedwords.notify")) {
						if(pl.getUniqueId().equals(p.getUniqueId())) {
							continue;
						} else if(SettingsManager.getUsers().contains("notify-exempt")) {
							// Players listed under notify-exempt have turned notifications off.
							if(!((ConfigurationSection) SettingsManager.getUsers().get("notify-exempt")).getKeys(false).contains(pl.getUniqueId().toString())) {
								pl.sendMessage(notifyMsg);
							}
						} else {
							pl.sendMessage(notifyMsg);
						}
					}
				}
				plugin.getLogger().info(notification.replaceAll("%player%", p.getName()).replaceAll("%message%", Matcher.quoteReplacement(origMessage)));
				if(!p.hasPermission("ct.blockedwords.nowarnings")) {
					int warns = 1;
					List<String> warningCmds = plugin.getConfig().getStringList("warning-cmds");
					// Once the stored count reaches the number of warning commands, as after the last
					// level or when commands were removed, the entry is dropped and this offence runs
					// the first command without storing a new count.
					if(plugin.getWarnings().containsKey(p) && plugin.getWarnings().get(p) >= warningCmds.size()) {
						plugin.getWarnings().remove(p);
					} else if(plugin.getWarnings().containsKey(p)) {
						warns = plugin.getWarnings().get(p)+1;
						plugin.getWarnings().remove(p);
						plugin.getWarnings().put(p, warns);
					} else {
						warns = 1;
						plugin.getWarnings().put(p, 1);
					}
					// Warning level N runs entry N of warning-cmds and replaces %player%. If there is
					// no entry N, no warning message is sent and nothing runs.
					final String cmd = warns <= warningCmds.size() ? warningCmds.get(warns - 1) : null;
					if(cmd != null) {
						p.sendMessage(ChatColor.translateAlternateColorCodes('&', (String) SettingsManager.getMessages().get("use-warning")).replaceAll("%warnings%", warns+"").replaceAll("%max%", warningCmds.size() + ""));
						// AsyncPlayerChatEvent fires off the main server thread, so the console
						// command is scheduled onto the main thread instead of being dispatched
						// here.
						new BukkitRunnable() {
							@Override
							public void run() {
								Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd.replaceAll("%player%", p.getName()));
							}
						}.runTask(plugin);
					}
				}
			}
		}
		return message;
	}
	
}
