// Stand-in for the Bukkit API: a plain replacement holding only what ChatTools calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * A plug-in's main class. The server calls init before onEnable; the data folder is
 * SERVER/plugins/NAME and the plug-in's file SERVER/plugins/NAME.jar.
 */
public abstract class JavaPlugin implements Plugin {

	private PluginDescriptionFile description;
	private File dataFolder;
	private Logger logger;
	private FileConfiguration newConfig;

	public final void init(PluginDescriptionFile description, File dataFolder) {
		this.description = description;
		this.dataFolder = dataFolder;
		logger = new Logger(description.getName(), null) {
			@Override
			public void log(LogRecord logRecord) {
				// Prints just the message to standard output, unlike Bukkit's PluginLogger, which
				// sends level and all to the server log.
				System.out.println("[" + getName() + "] " + logRecord.getMessage());
			}
		};
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	@Override
	public final PluginDescriptionFile getDescription() {
		return description;
	}

	public final File getDataFolder() {
		return dataFolder;
	}

	protected File getFile() {
		return new File(dataFolder.getParentFile(), description.getName() + ".jar");
	}

	public Logger getLogger() {
		return logger;
	}

	public PluginCommand getCommand(String name) {
		// Returns the server's command whatever plug-in owns it; Bukkit returns null unless this
		// plug-in registered it.
		return Bukkit.getServer().getPluginCommand(name);
	}

	public InputStream getResource(String filename) {
		return getClass().getClassLoader().getResourceAsStream(filename);
	}

	public void saveResource(String resourcePath, boolean replace) {
		File outFile = new File(dataFolder, resourcePath);
		try(InputStream in = getResource(resourcePath)) {
			if(replace || !outFile.exists()) {
				outFile.getParentFile().mkdirs();
				Files.write(outFile.toPath(), in.readAllBytes());
			}
		} catch(IOException e) {
			logger.severe("Could not save " + outFile + ": " + e);
		}
	}

	public FileConfiguration getConfig() {
		if(newConfig == null) {
			reloadConfig();
		}
		return newConfig;
	}

	/**
	 * Reads config.yml into a new configuration object, with the jar's config.yml as its defaults.
	 */
	public void reloadConfig() {
		newConfig = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		InputStream defaults = getResource("config.yml");
		if(defaults != null) {
			newConfig.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch(IOException e) {
			logger.severe("Could not save config.yml: " + e);
		}
	}
}
