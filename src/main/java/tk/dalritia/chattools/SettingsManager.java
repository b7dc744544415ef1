package tk.dalritia.chattools;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * messages.yml and users.yml in the plugin's data folder. users.yml is made empty when missing. Both
 * are read again whenever the plugin instance changes, as after a server reload.
 */
public class SettingsManager extends YamlConfiguration {
	
	private static ChatTools plugin;
	private static SettingsManager messages;
	private static SettingsManager users;
	private final File file;
	
	private SettingsManager(String name) {
		file = new File(plugin.getDataFolder(), name);
		try {
			file.createNewFile();
			load(file);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void setup() {
		if(plugin != ChatTools.getPlugin()) {
			plugin = ChatTools.getPlugin();
			messages = new SettingsManager("messages.yml");
			users = new SettingsManager("users.yml");
		}
	}
	
	public static SettingsManager getMessages() {
		setup();
		return messages;
	}
	
	public static SettingsManager getUsers() {
		setup();
		return users;
	}
	
	public void save() {
		try {
			save(file);
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
}
