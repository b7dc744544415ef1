/*
 * Sets up the plugin on enable: it creates config.yml, messages.yml and words.yml when missing,
 * registers the chat listener and three commands, and loads the blocked words into memory. Older
 * numbered config keys are migrated into lists, and the updater result is logged. The blocked word
 * list is mirrored line by line in words.yml: addWord and removeWord rewrite the whole file from
 * the list, and loadWords rebuilds the list from the file. The warnings map is handed to
 * ChatListener, which reads and updates each player's count. Announcements cycle on a repeating
 * task started by scheduleAns.
 */
package tk.dalritia.chattools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

import tk.dalritia.chattools.cmds.ChatToolsCmd;
import tk.dalritia.chattools.cmds.ClearChatCmd;
import tk.dalritia.chattools.cmds.ClearOwnChatCmd;

public class ChatTools extends JavaPlugin implements Listener {
	
	/**
	 * One entry per line of words.yml, blank lines included; ChatListener skips the empty entries
	 * when matching.
	 */
	private ArrayList<String> blockedWords;
	/**
	 * Keyed by Player object, and held only in memory. Chat events change it from their own threads.
	 */
	private ConcurrentHashMap<Player, Integer> warnings;
	private File words;
	
	@Override
	public void onEnable() {
		words = new File(getDataFolder(), "words.yml");
		blockedWords = new ArrayList<String>();
		warnings = new ConcurrentHashMap<Player, Integer>();
		scheduleAns();
		getLogger().info(this.getDescription().getVersion() + " Enabled!");
		getConfig().options().copyDefaults(true);
		if(!(new File(getDataFolder(), "config.yml")).exists()) {
			saveResource("config.yml", false);
		}
		if(!(new File(getDataFolder(), "messages.yml")).exists()) {
			saveResource("messages.yml", false);
		}
		// Placeholder words are written only when the file does not exist, so an existing empty
		// words.yml stays empty.
		if(!words.exists()) {
			try {
				words.createNewFile();
				defaultWords();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		PluginManager pm = Bukkit.getPluginManager();
		pm.registerEvents(new ChatListener(), this);
		getCommand("chattools").setExecutor(new ChatToolsCmd());
		getCommand("cc").setExecutor(new ClearChatCmd());
		getCommand("ci").setExecutor(new ClearOwnChatCmd());
		// Runs after words.yml is ensured to exist, so a first start loads the four placeholder
		// lines.
		loadWords();
		try {
			Metrics metrics = new Metrics(this);
			metrics.start();
		} catch (IOException e) {
			getLogger().info("Failed to submit Metric Stats");
		}
		if(!getConfig().contains("version")) {
			getConfig().set("version", getDescription().getVersion());
			getConfig().set("auto-update", false);
			saveConfig();
			reloadConfig();
		}
		if(!getConfig().getString("version").equals(getDescription().getVersion())) {
			getConfig().set("version", getDescription().getVersion());
			saveConfig();
			reloadConfig();
		}
		// Migrates only when the announcements key is absent: an1..anN, with N taken from
		// an-numbers, become list entries and their keys are deleted; for example an-numbers 3
		// with only an1 and an3 set gives a two-entry list. The warnN-command keys are converted
		// the same way using max-warnings.
		if(!getConfig().contains("announcements")) {
			getLogger().info("Beginning announcement conversion...");
			List<String> newAn = new ArrayList<String>(Arrays.asList(new String[] {"removeme"}));
			for(int i = 0; i < getConfig().getInt("an-numbers"); i++) {
				if(getConfig().contains("an" + (i+1))) {
					if(getConfig().get("an" + (i+1)) != null) {
						newAn.add(getConfig().getString("an" + (i+1)));
						getConfig().set("an" + (i+1), null);
					}
				}
			}
			// Drops the seed entry so that only converted values remain in the list.
			newAn.remove(0);
			getConfig().set("an-numbers", null);
			getConfig().createSection("announcements");
			getConfig().set("announcements", newAn);
			getLogger().info("Announcement conversion complete!");
			getLogger().info("Beginning warnings conversion...");
			List<String> newWarn = new ArrayList<String>(Arrays.asList(new String[] {"removeme"}));
			for(int i = 0; i < getConfig().getInt("max-warnings"); i++) {
				if(getConfig().contains("warn" + (i+1) + "-command")) {
					if(getConfig().get("warn" + (i+1) + "-command") != null) {
						newWarn.add(getConfig().getString("warn" + (i+1) + "-command"));
						getConfig().set("warn" + (i+1) + "-command", null);
					}
				}
			}
			newWarn.remove(0);
			getConfig().set("max-warnings", null);
			getConfig().createSection("warning-cmds");
			getConfig().set("warning-cmds", newWarn);
			getLogger().info("Warnings conversion complete!");
			saveConfig();
			reloadConfig();
		}
		if(getConfig().getBoolean("auto-update")) {
			Updater updater = new Updater(this, 89358, this.getFile(), Updater.UpdateType.DEFAULT, false);
			if(updater.getResult() == Updater.UpdateResult.UPDATE_AVAILABLE) {
				getLogger().info("New version available! " + updater.getLatestName());
				getLogger().info("Downloading " + updater.getLatestName());
			} else if(updater.getResult() == Updater.UpdateResult.FAIL_DOWNLOAD) {
				getLogger().info("Failed to download " + updater.getLatestName());
			}
			if(updater.getResult() == Updater.UpdateResult.SUCCESS) {
				getLogger().info("Successfully downloaded " + updater.getLatestName());
			}
		} else if(!getConfig().getBoolean("auto-update")) {
			// With auto-update off, the result is only used to log that a newer version exists.
			Updater updater = new Updater(this, 89358, this.getFile(), Updater.UpdateType.NO_DOWNLOAD, false);
			if(updater.getResult() == Updater.UpdateResult.UPDATE_AVAILABLE) {
				getLogger().info("New version available! " + updater.getLatestName());
				getLogger().info("Unable to download " + updater.getLatestName() + " because you set auto-update to false");
			}
		}
	}
	@Override
	public void onDisable() {
		getLogger().info(this.getDescription().getVersion() + " Disabled!");
	}
	
	public static ChatTools getPlugin() {
		return (ChatTools)Bukkit.getServer().getPluginManager().getPlugin("ChatTools");
	}
	
	/**
	 * Appends without checking for duplicates, then overwrites words.yml with the whole list; if
	 * the write fails, the word stays in memory only until the next loadWords.
	 */
	@SuppressWarnings("resource")
	public void addWord(String word) {
		blockedWords.add(word);
		try {
			FileWriter writer = new FileWriter(words);
			BufferedWriter bw = new BufferedWriter(writer);
			for(String s : blockedWords) {
				bw.write(s);
				bw.newLine();
			}
			bw.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the first matching entry is removed, and the file is rewritten only when the word was
	 * present.
	 */
	@SuppressWarnings("resource")
	public void removeWord(String word) {
		if(blockedWords.contains(word)) {
			blockedWords.remove(word);
			try {
				FileWriter writer = new FileWriter(words);
				BufferedWriter bw = new BufferedWriter(writer);
				for(String s : blockedWords) {
					bw.write(s);
					bw.newLine();
				}
				bw.close();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("resource")
	public void defaultWords() {
		try {
			FileWriter writer = new FileWriter(words);
			BufferedWriter bw = new BufferedWriter(writer);
			bw.write("word1");
			bw.newLine();
			bw.write("word2");
			bw.newLine();
			bw.write("word3");
			bw.newLine();
			// The last placeholder is written without a trailing newline, giving four lines.
			bw.write("etc.");
			bw.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("resource")
	public void loadWords() {
		// The list is cleared before reading, so a failed read leaves it empty or only partly
		// filled.
		blockedWords.clear();
		try {
			FileReader reader = new FileReader(words);
			BufferedReader br = new BufferedReader(reader);
			String text;
			while((text = br.readLine()) != null) {
				blockedWords.add(text);
			}
			br.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The index must lie within the announcements list; the prefix is joined before colour
	 * translation, so & codes in the prefix also take effect.
	 */
	public String getAn(int i) {
		String prefix = getConfig().getString("an-prefix");
		return ChatColor.translateAlternateColorCodes('&', prefix + getConfig().getStringList("announcements").get(i));
	}
	
	private void scheduleAns() {
		// an-delay is in minutes, converted to ticks
		int delay = (getConfig().getInt("an-delay") * 20) * 60;
		Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			// Keeps its value between runs, so each run sends the next announcement.
			int i = 0;
			@Override
			public void run() {
				// Nothing is sent while the list is empty, and the index starts again at 0 when
				// removals left it past the end.
				if(getConfig().getStringList("announcements").isEmpty()) { return; }
				if(i >= getConfig().getStringList("announcements").size()) { i = 0; }
				for(Player p : Bukkit.getServer().getOnlinePlayers()) {
					if(!p.hasPermission("ct.announcements.bypass")) {
						p.sendMessage(getAn(i));
					}
				}
				i++;
				if(i == getConfig().getStringList("announcements").size()) {
					i = 0;
				}
			}
		}, 0, delay);
	}
	
	/**
	 * Returns the live map, so changes made by callers are seen everywhere.
	 */
	public ConcurrentHashMap<Player, Integer> getWarnings() {
		return warnings;
	}
	
	public ArrayList<String> getBlockedWords() {
		return blockedWords;
	}
	
}
