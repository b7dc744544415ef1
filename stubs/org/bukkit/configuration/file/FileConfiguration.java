// Stand-in for the Bukkit API: a plain replacement holding only what ChatTools calls.
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.stream.Collectors;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {

	private final FileConfigurationOptions options = new FileConfigurationOptions();

	public FileConfigurationOptions options() {
		return options;
	}

	/**
	 * Accepts any section and skips Bukkit's null check; Bukkit takes a Configuration and throws
	 * on null defaults.
	 */
	public void setDefaults(ConfigurationSection defaults) {
		this.defaults = defaults;
	}

	public void save(File file) throws IOException {
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), saveToString());
	}

	public void load(File file) throws IOException {
		load(new FileReader(file, StandardCharsets.UTF_8));
	}

	public void load(Reader reader) throws IOException {
		try(BufferedReader in = new BufferedReader(reader)) {
			loadFromString(in.lines().collect(Collectors.joining("\n")));
		}
	}

	public abstract String saveToString();

	public abstract void loadFromString(String contents);
}
