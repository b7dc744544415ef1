// Stand-in for the Bukkit API: a plain replacement holding only what ChatTools calls.
package org.bukkit.event;

public interface Listener {
}
