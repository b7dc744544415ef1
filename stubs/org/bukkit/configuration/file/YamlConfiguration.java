// Stand-in for the Bukkit API: a plain replacement holding only what ChatTools calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A configuration read from and written as YAML through SnakeYAML.
 */
public class YamlConfiguration extends FileConfiguration {

	@Override
	public String saveToString() {
		DumperOptions dumperOptions = new DumperOptions();
		dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return new Yaml(dumperOptions).dump(toMap(options().copyDefaults()));
	}

	@Override
	public void loadFromString(String contents) {
		map.clear();
		if(new Yaml().load(contents) instanceof Map<?, ?> values) {
			putAll(values);
		}
	}

	/**
	 * An empty configuration when the file is missing.
	 */
	public static YamlConfiguration loadConfiguration(File file) {
		try {
			return loadConfiguration(new FileReader(file, StandardCharsets.UTF_8));
		} catch(IOException e) {
			return new YamlConfiguration();
		}
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(reader);
		} catch(IOException e) {
			e.printStackTrace();
		}
		return config;
	}
}
