// Stand-in for the Bukkit API: a plain replacement holding only what ChatTools calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

	String getDisplayName();

	UUID getUniqueId();
}
