// Stand-in for the Bukkit server API: handlers run from the first constant to the last.
package org.bukkit.event;

public enum EventPriority {
	NORMAL, HIGHEST
}
