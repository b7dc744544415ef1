// Stand-in for the Bukkit API: a plain replacement holding only what ChatTools calls.
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/**
 * A section of a configuration. Paths are dotted: "a.b" is key b of section a.
 */
public interface ConfigurationSection {

	Set<String> getKeys(boolean deep);

	boolean contains(String path);

	Object get(String path);

	void set(String path, Object value);

	ConfigurationSection createSection(String path);

	String getString(String path);

	int getInt(String path);

	boolean getBoolean(String path);

	List<String> getStringList(String path);
}
