// Stand-in for the Bukkit API: a plain replacement holding only what ChatTools calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A section held in memory. Reads of a missing path fall back to the defaults, when there are any.
 */
public class MemorySection implements ConfigurationSection {

	protected final Map<String, Object> map = new LinkedHashMap<String, Object>();
	protected ConfigurationSection defaults;

	@Override
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<String>();
		for(Map.Entry<String, Object> entry : map.entrySet()) {
			keys.add(entry.getKey());
			if(deep && entry.getValue() instanceof ConfigurationSection section) {
				for(String key : section.getKeys(true)) {
					keys.add(entry.getKey() + "." + key);
				}
			}
		}
		return keys;
	}

	@Override
	public boolean contains(String path) {
		return get(path) != null;
	}

	@Override
	public Object get(String path) {
		int dot = path.indexOf('.');
		Object value = map.get(dot < 0 ? path : path.substring(0, dot));
		if(dot >= 0) {
			value = value instanceof ConfigurationSection section ? section.get(path.substring(dot + 1)) : null;
		}
		return value == null && defaults != null ? defaults.get(path) : value;
	}

	/**
	 * A null value removes the path.
	 */
	@Override
	public void set(String path, Object value) {
		int dot = path.indexOf('.');
		if(dot < 0) {
			if(value == null) {
				map.remove(path);
			} else {
				map.put(path, value);
			}
			return;
		}
		Object child = map.get(path.substring(0, dot));
		if(!(child instanceof ConfigurationSection)) {
			if(value == null) {
				return;
			}
			child = createSection(path.substring(0, dot));
		}
		((ConfigurationSection) child).set(path.substring(dot + 1), value);
	}

	@Override
	public ConfigurationSection createSection(String path) {
		MemorySection section = new MemorySection();
		set(path, section);
		return section;
	}

	@Override
	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	@Override
	public int getInt(String path) {
		return get(path) instanceof Number number ? number.intValue() : 0;
	}

	@Override
	public boolean getBoolean(String path) {
		return get(path) instanceof Boolean value && value;
	}

	/**
	 * A new list, empty when the path holds no list.
	 */
	@Override
	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<String>();
		if(get(path) instanceof List<?> values) {
			for(Object value : values) {
				list.add(String.valueOf(value));
			}
		}
		return list;
	}

	/**
	 * Sections become nested maps; withDefaults puts the defaults' values under this section's own.
	 */
	protected Map<String, Object> toMap(boolean withDefaults) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		if(withDefaults && defaults instanceof MemorySection section) {
			values.putAll(section.toMap(false));
		}
		map.forEach((key, value) -> values.put(key, value instanceof MemorySection section ? section.toMap(false) : value));
		return values;
	}

	/**
	 * Nested maps become sections.
	 */
	protected void putAll(Map<?, ?> values) {
		values.forEach((key, value) -> {
			Object stored = value;
			if(value instanceof Map<?, ?> nested) {
				MemorySection section = new MemorySection();
				section.putAll(nested);
				stored = section;
			}
			map.put(String.valueOf(key), stored);
		});
	}
}
