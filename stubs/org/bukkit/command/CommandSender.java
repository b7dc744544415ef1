// Stand-in for the Bukkit API: a plain replacement holding only what ChatTools calls.
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);

	String getName();

	boolean hasPermission(String name);
}
