// Stand-in for the plug-in statistics client: no statistics server can be reached here, so nothing is sent.
package tk.dalritia.chattools;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class Metrics {

	public Metrics(Plugin plugin) throws IOException {
	}

	public boolean start() {
		return true;
	}
}
