// Stand-in for the Bukkit server API: calls the listeners' @EventHandler methods, in priority order.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map.Entry;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final ArrayList<Entry<Method, Listener>> handlers = new ArrayList<Entry<Method, Listener>>();

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1) {
				handlers.add(new SimpleEntry<Method, Listener>(method, listener));
			}
		}
		handlers.sort(Comparator.comparing(h -> h.getKey().getAnnotation(EventHandler.class).priority()));
	}

	/**
	 * A handler that throws stops the whole call here; Bukkit logs the error and goes on to the
	 * next handler.
	 */
	public void callEvent(Object event) throws Exception {
		for (Entry<Method, Listener> handler : handlers) {
			if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
				handler.getKey().invoke(handler.getValue(), event);
			}
		}
	}
}
