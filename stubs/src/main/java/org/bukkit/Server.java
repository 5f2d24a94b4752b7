// Stand-in for a Bukkit server: loads the plug-ins from plugin.yml, then plays the game from console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	static final Logger LOG = Logger.getLogger("Minecraft");
	static {
		// Only the message text is printed, to System.out; a real server's console adds the time
		// and level.
		LOG.setUseParentHandlers(false);
		LOG.addHandler(new Handler() {
			public void publish(LogRecord record) {
				System.out.println(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		});
	}

	private final World world = new World();
	private final PluginManager pluginManager = new PluginManager();
	private final HashMap<String, Player> players = new HashMap<String, Player>();
	private final HashMap<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();
	private final CommandSender console = message -> System.out.println(message);

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/**
	 * Creates the class that each plugin.yml on the class path names, and enables it.
	 */
	public void load() throws Exception {
		Enumeration<URL> files = Server.class.getClassLoader().getResources("plugin.yml");
		while (files.hasMoreElements()) {
			PluginDescriptionFile description;
			try (InputStream in = files.nextElement().openStream()) {
				description = new PluginDescriptionFile(in);
			}
			JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
			plugin.init(this, description);
			for (String command : description.getCommands().keySet()) {
				// Only command names are registered; aliases listed in plugin.yml are not, whereas
				// Bukkit registers them too.
				commands.put(command.toLowerCase(), plugin);
			}
			plugin.onEnable();
		}
	}

	/**
	 * One console line: what a player would do in the game, or else a console command.
	 */
	public void console(String line) throws Exception {
		String[] w = line.trim().split("\\s+");
		Player p = players.get(w.length > 1 ? w[1] : "");
		switch (w[0]) {
		case "block":
			world.getBlockAt(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]))
					.setTypeAndData(Material.valueOf(w[4]), w.length > 5 ? Byte.parseByte(w[5]) : 0);
			break;
		case "join":
			p = new Player(w[1], new HashSet<String>(Arrays.asList(w).subList(2, w.length)), new Location(world, 0.5, 65, 0.5));
			players.put(w[1], p);
			pluginManager.callEvent(new PlayerJoinEvent(p));
			break;
		case "move":
			p.teleport(new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
					Float.parseFloat(w[5]), Float.parseFloat(w[6])));
			break;
		case "hold":
			p.setItemInHand(new ItemStack(Material.valueOf(w[2]), Integer.parseInt(w[3])));
			break;
		case "left":
		case "right":
			click(w[1], w[0].equals("left"));
			break;
		case "respawn":
			p.getInventory().clear();
			pluginManager.callEvent(new PlayerRespawnEvent(p));
			break;
		case "as":
			command(p, Arrays.copyOfRange(w, 2, w.length));
			break;
		case "wait":
			Thread.sleep(Long.parseLong(w[1]));
			break;
		case "show":
			Location l = p.getLocation();
			System.out.println(w[1] + " at " + l.getX() + " " + l.getY() + " " + l.getZ() + ", hand " + p.getItemInHand()
					+ ", inventory " + p.getInventory());
			break;
		default:
			command(console, w);
		}
	}

	/**
	 * A click on the first block other than AIR in sight within 5 blocks, else in the air.
	 */
	public PlayerInteractEvent click(String name, boolean left) throws Exception {
		Player p = players.get(name);
		Block block = p.getTargetBlock(new HashSet<Byte>(Collections.singleton((byte) 0)), 5);
		boolean air = block.getType() == Material.AIR;
		PlayerInteractEvent event = new PlayerInteractEvent(p,
				Action.valueOf((left ? "LEFT" : "RIGHT") + (air ? "_CLICK_AIR" : "_CLICK_BLOCK")), air ? null : block);
		pluginManager.callEvent(event);
		return event;
	}

	void command(CommandSender sender, String[] w) {
		JavaPlugin plugin = commands.get(w[0].toLowerCase());
		if (plugin == null) {
			sender.sendMessage("Unknown command");
		} else {
			// The boolean from onCommand is ignored here; when a command returns false, Bukkit
			// sends the command's usage text from plugin.yml, if there is one.
			plugin.onCommand(sender, new Command(w[0].toLowerCase()), w[0], Arrays.copyOfRange(w, 1, w.length));
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		server.load();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			if (!line.trim().isEmpty()) {
				try {
					server.console(line);
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		}
	}
}
