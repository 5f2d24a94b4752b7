/*
 * Bukkit plugin that teleports a player to the block they look at when they click with a
 * configured item, and returns them along a history of earlier departure points with a second
 * binding. Settings come from server.properties through fetchConfig, both at enable and on the
 * kftrc command. onPlayerInteract runs each click through a chain: cooldown, binding match,
 * permissions, item count, target choice, distance and bedrock checks, then getSafeLocation, the
 * teleport, history update and item use. Per-player state sits in the teleports map, and the three
 * block-ID sets steer targeting and landing. Join and respawn hand out any missing teleport items.
 */
package zalrador.ft;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class kFeatherTeleport extends JavaPlugin implements Listener {
	/**
	 * Per-player state, created on first interaction. lastTeleport holds the epoch milliseconds of
	 * the last click that passed the cooldown, whether or not it teleported. teleports holds
	 * forward-teleport departure points, oldest first, trimmed to 30 entries.
	 */
	class Teleport {
		public long lastTeleport;
		public ArrayList<Location> teleports;
		public Teleport() {
			this.lastTeleport = 0;
			this.teleports = new ArrayList<Location>();
		}
	}

	/**
	 * Snapshot of permission nodes filled by getPlayerRights. Every flag starts false, so a null
	 * player gets no rights.
	 */
	class PlayerRights {
		public boolean teleportIsFree;
		public boolean canTeleport;
		public boolean canTeleportBack;
		public boolean noMinimum;
		public boolean noMaximum;
		public PlayerRights() {
			this.teleportIsFree = false;
			this.canTeleport = false;
			this.canTeleportBack = false;
			this.noMinimum = false;
			this.noMaximum = false;
		}
	}
	/**
	 * Sets of material IDs cast to byte. getTargetBlock treats these as see-through, so the aimed
	 * block is the first block not in this set. glassSolid can remove the two glass entries, and
	 * nothing shown adds them back on a later reload.
	 */
	final HashSet<Byte> blocksNonTargetable = new HashSet<Byte>();
	/**
	 * Blocks a player may occupy; getSafeLocation needs two of them stacked for feet and head, and
	 * sinks through them to reach a floor.
	 */
	final HashSet<Byte> blocksStandable = new HashSet<Byte>();
	/**
	 * Right-clicking one of these within 5 blocks does not teleport, so the block's own use goes
	 * through.
	 */
	final HashSet<Byte> blocksIgnored = new HashSet<Byte>();

	/**
	 * Keyed by the Player object; entries are added lazily in onPlayerInteract.
	 */
	final HashMap<Player, Teleport> teleports = new HashMap<Player, Teleport>();

	Logger logger = null;

	/**
	 * Item counts taken per forward and back teleport; 0 means nothing is taken.
	 */
	int consumeFeathers = 0;
	int consumeBack = 0;
	/**
	 * Distance limits in whole blocks; 0 turns a limit off.
	 */
	int minimumDistance = 0;
	int maximumDistance = 0;
	int cooldownTime = 300; // ms
	boolean featherLeft = false;
	boolean backLeft = true;
	/**
	 * Stored inverted from the kft-skyport key, so kft-skyport=true clears this flag.
	 */
	boolean preventSkyPorting = true;
	boolean autoGiveItems = true;
	boolean reportPermission = false;
	boolean backTeleportOff = false;
	boolean glassSolid = false;
	Material featherMaterial = Material.FEATHER;
	Material backMaterial = Material.FEATHER;

	public kFeatherTeleport() {

		blocksNonTargetable.clear();
		blocksNonTargetable.add((byte) Material.ACTIVATOR_RAIL.getId());
		blocksNonTargetable.add((byte) Material.AIR.getId());
		blocksNonTargetable.add((byte) Material.BROWN_MUSHROOM.getId());
		blocksNonTargetable.add((byte) Material.COBBLE_WALL.getId());
		blocksNonTargetable.add((byte) Material.CROPS.getId());
		blocksNonTargetable.add((byte) Material.DEAD_BUSH.getId());
		blocksNonTargetable.add((byte) Material.DOUBLE_PLANT.getId());
		blocksNonTargetable.add((byte) Material.FENCE.getId());
		blocksNonTargetable.add((byte) Material.FENCE_GATE.getId());
		blocksNonTargetable.add((byte) Material.GLASS.getId());
		blocksNonTargetable.add((byte) Material.IRON_DOOR.getId());
		blocksNonTargetable.add((byte) Material.IRON_DOOR_BLOCK.getId());
		blocksNonTargetable.add((byte) Material.IRON_FENCE.getId());
		blocksNonTargetable.add((byte) Material.IRON_PLATE.getId());
		blocksNonTargetable.add((byte) Material.LADDER.getId());
		blocksNonTargetable.add((byte) Material.LAVA.getId());
		blocksNonTargetable.add((byte) Material.LONG_GRASS.getId());
		blocksNonTargetable.add((byte) Material.PORTAL.getId());
		blocksNonTargetable.add((byte) Material.POWERED_RAIL.getId());
		blocksNonTargetable.add((byte) Material.RAILS.getId());
		blocksNonTargetable.add((byte) Material.RED_MUSHROOM.getId());
		blocksNonTargetable.add((byte) Material.RED_ROSE.getId());
		blocksNonTargetable.add((byte) Material.REDSTONE_TORCH_ON.getId());
		blocksNonTargetable.add((byte) Material.REDSTONE_TORCH_OFF.getId());
		blocksNonTargetable.add((byte) Material.REDSTONE_WIRE.getId());
		blocksNonTargetable.add((byte) Material.SAPLING.getId());
		blocksNonTargetable.add((byte) Material.SNOW.getId());
		blocksNonTargetable.add((byte) Material.SUGAR_CANE.getId());
		blocksNonTargetable.add((byte) Material.STATIONARY_LAVA.getId());
		blocksNonTargetable.add((byte) Material.STATIONARY_WATER.getId());
		blocksNonTargetable.add((byte) Material.STONE_BUTTON.getId());
		blocksNonTargetable.add((byte) Material.STONE_PLATE.getId());
		blocksNonTargetable.add((byte) Material.SUGAR_CANE_BLOCK.getId());
		blocksNonTargetable.add((byte) Material.THIN_GLASS.getId());
		blocksNonTargetable.add((byte) Material.TORCH.getId());
		blocksNonTargetable.add((byte) Material.VINE.getId());
		blocksNonTargetable.add((byte) Material.WALL_SIGN.getId());
		blocksNonTargetable.add((byte) Material.WATER.getId());
		blocksNonTargetable.add((byte) Material.WOOD_BUTTON.getId());
		blocksNonTargetable.add((byte) Material.WOOD_DOOR.getId());
		blocksNonTargetable.add((byte) Material.WOOD_PLATE.getId());
		blocksNonTargetable.add((byte) Material.WOODEN_DOOR.getId());
		blocksNonTargetable.add((byte) Material.YELLOW_FLOWER.getId());

		blocksStandable.clear();
		blocksStandable.add((byte) Material.ACTIVATOR_RAIL.getId());
		blocksStandable.add((byte) Material.AIR.getId());
		blocksStandable.add((byte) Material.BROWN_MUSHROOM.getId());
		blocksStandable.add((byte) Material.COBBLE_WALL.getId());
		blocksStandable.add((byte) Material.CROPS.getId());
		blocksStandable.add((byte) Material.DEAD_BUSH.getId());
		blocksStandable.add((byte) Material.DOUBLE_PLANT.getId());
		blocksStandable.add((byte) Material.FENCE.getId());
		blocksStandable.add((byte) Material.FENCE_GATE.getId());
		blocksStandable.add((byte) Material.IRON_FENCE.getId());
		blocksStandable.add((byte) Material.IRON_PLATE.getId());
		blocksStandable.add((byte) Material.LONG_GRASS.getId());
		blocksStandable.add((byte) Material.LADDER.getId());
		blocksStandable.add((byte) Material.TORCH.getId());
		blocksStandable.add((byte) Material.PORTAL.getId());
		blocksStandable.add((byte) Material.POWERED_RAIL.getId());
		blocksStandable.add((byte) Material.RAILS.getId());
		blocksStandable.add((byte) Material.RED_MUSHROOM.getId());
		blocksStandable.add((byte) Material.RED_ROSE.getId());
		blocksStandable.add((byte) Material.REDSTONE_TORCH_ON.getId());
		blocksStandable.add((byte) Material.REDSTONE_TORCH_OFF.getId());
		blocksStandable.add((byte) Material.REDSTONE_WIRE.getId());
		blocksStandable.add((byte) Material.SAPLING.getId());
		blocksStandable.add((byte) Material.STATIONARY_WATER.getId());
		blocksStandable.add((byte) Material.STONE_BUTTON.getId());
		blocksStandable.add((byte) Material.STONE_PLATE.getId());
		blocksStandable.add((byte) Material.SUGAR_CANE_BLOCK.getId());
		blocksStandable.add((byte) Material.VINE.getId());
		blocksStandable.add((byte) Material.WALL_SIGN.getId());
		blocksStandable.add((byte) Material.WATER.getId());
		blocksStandable.add((byte) Material.WOOD_BUTTON.getId());
		blocksStandable.add((byte) Material.WOOD_PLATE.getId());
		blocksStandable.add((byte) Material.YELLOW_FLOWER.getId());

		blocksIgnored.clear();
		blocksIgnored.add((byte) Material.BED.getId());
		blocksIgnored.add((byte) Material.BED_BLOCK.getId());
		blocksIgnored.add((byte) Material.BREWING_STAND.getId());
		blocksIgnored.add((byte) Material.BURNING_FURNACE.getId());
		blocksIgnored.add((byte) Material.CHEST.getId());
		blocksIgnored.add((byte) Material.DIODE_BLOCK_OFF.getId());
		blocksIgnored.add((byte) Material.DIODE_BLOCK_ON.getId());
		blocksIgnored.add((byte) Material.ENCHANTMENT_TABLE.getId());
		blocksIgnored.add((byte) Material.FURNACE.getId());
		blocksIgnored.add((byte) Material.JUKEBOX.getId());
		blocksIgnored.add((byte) Material.LEVER.getId());
		blocksIgnored.add((byte) Material.NOTE_BLOCK.getId());
		blocksIgnored.add((byte) Material.STONE_BUTTON.getId());
		blocksIgnored.add((byte) Material.WOOD_BUTTON.getId());
		blocksIgnored.add((byte) Material.WOOD_DOOR.getId());
		blocksIgnored.add((byte) Material.WOODEN_DOOR.getId());
		blocksIgnored.add((byte) Material.WORKBENCH.getId());
	}

	@Override
	public void onEnable() {
		// The logger must be set before any log call, because log does nothing while it is null.
		logger = Logger.getLogger("Minecraft");
		getServer().getPluginManager().registerEvents(this, this);
		String config = fetchConfig();
		log("finished loading (v" + getDescription().getVersion() + ") " + config);
	}
	

	@Override
	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {
		Player p = null;
		if (sender instanceof Player) {
			p = (Player)sender;
		}
		// The console (p null) may always reload. A player without the node gets false back, and a
		// message only when reportPermission is set.
		if (label.compareToIgnoreCase("kftrc") == 0) {
			if ((p == null) || (p.hasPermission("kft.reload.config"))) {
				String configMessage = new StringBuilder("reloaded configuration ").append(fetchConfig()).toString();
				log(configMessage);
				if (p != null) {
					p.sendMessage(new StringBuilder(getChatHeader()).append(configMessage).toString());
				}
				return true;
			} else {
				if (reportPermission) {
					p.sendMessage(new StringBuilder(getChatHeader()).append("you do not have the necessary rights!").toString());				
				}
			}
		}
		return false;
	}

	/**
	 * Join and respawn both route to checkPlayerInventory, so a player who drops their items gets
	 * them back on the next respawn.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerLogin(PlayerJoinEvent e) {
		checkPlayerInventory(e.getPlayer());
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerSpawn(PlayerRespawnEvent e) {
		checkPlayerInventory(e.getPlayer());
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerInteract(PlayerInteractEvent event) {
		Action action = event.getAction();
		Player p = event.getPlayer();
		ItemStack item = p.getItemInHand();
		Location playerLocation = p.getLocation();
		
		if (!teleports.containsKey(p)) {
			teleports.put(p, new Teleport());
		}
		Teleport teleportData = teleports.get(p);
		// Clicks closer together than cooldownTime are dropped without moving the timestamp. With
		// 300 ms, clicks at 1000, 1200 and 1350 give accept, drop, accept, because 1350 - 1000 =
		// 350.
		long now = new Date().getTime();
		if ((now - teleportData.lastTeleport) < cooldownTime) {
			return;
		} else {
			teleportData.lastTeleport = now;
		}
		
		// With the defaults (both materials FEATHER, featherLeft false, backLeft true) a right
		// click means forward and a left click means back. If both bindings match the same click,
		// isBack wins in target selection.
		boolean isBack = item.getType().compareTo(backMaterial) == 0 &&
			((backLeft && ((action == Action.LEFT_CLICK_BLOCK) || (action == Action.LEFT_CLICK_AIR))) || (!backLeft && ((action == Action.RIGHT_CLICK_AIR) || (action == Action.RIGHT_CLICK_BLOCK))));
		
		// When back teleporting is off, a click matching the back binding ends here even if it
		// also matches the feather binding.
		if (isBack && backTeleportOff) {
			return;
		}
		
		boolean isFeather = item.getType().compareTo(featherMaterial) == 0 &&
			((featherLeft && ((action == Action.LEFT_CLICK_AIR) || (action == Action.LEFT_CLICK_BLOCK))) || !featherLeft && ((action == Action.RIGHT_CLICK_AIR) || (action == Action.RIGHT_CLICK_BLOCK)));

		// getClickedBlock is only read for RIGHT_CLICK_BLOCK, where a block is present. Distance
		// uses whole-block coordinates, so a chest 4.9 blocks away counts as 4 and keeps its
		// normal use.
		if ((!isBack && !isFeather) ||
			(action == Action.RIGHT_CLICK_BLOCK &&
				blocksIgnored.contains((byte)event.getClickedBlock().getTypeId()) &&
				distance(event.getClickedBlock().getLocation(), playerLocation) <5
			)) {
			return;
		}
		
		PlayerRights rights = getPlayerRights(p);

		// A forward teleport needs the rights or forfree node; a back teleport also passes with
		// only the back node.
		if (!rights.canTeleport && !rights.teleportIsFree &&
			!(isBack && rights.canTeleportBack)) {
			if (reportPermission) {
				p.sendMessage(new StringBuilder(getChatHeader()).append("you do not have the rights to teleport :(").toString());				
			}
			return;
		}

		// Free players use nothing. Otherwise the stack in hand must hold at least the cost: with
		// consumeFeathers 3 and 2 feathers in hand, the player is told and nothing happens.
		int consumeAmount = rights.teleportIsFree ? 0 : (isBack ? consumeBack : consumeFeathers);
		if (item.getAmount() < consumeAmount) {
			p.sendMessage(new StringBuilder(getChatHeader()).append("you don't have enough ").
						  append(item.getType()).append(" (").append(consumeAmount).append(") :(").toString());
			return;
		}
		
		boolean removeBack = false;
		Location target = null;
		try {
			if (!isBack) {
				target = p.getTargetBlock(blocksNonTargetable, 0).getLocation();
			} else {
				// If the player already stands in the newest stored block, that entry is dropped
				// and the one before it is used, if there is one.
				if (!teleportData.teleports.isEmpty()) {
					// The newest entry is only removed when the player stands on it. Trace with
					// history [A, B]: standing at B removes B and targets A. After landing at A,
					// the next back click removes A, and with x = 0 the target is null, so the
					// click ends.
					int x = teleportData.teleports.size()-1;
					target = teleportData.teleports.get(x);
					if (equalPosition(playerLocation, target)) {
						teleportData.teleports.remove(x);
						target = (x > 0) ? teleportData.teleports.get(x-1) : null;
					}
				}
			}
		} catch (Exception e) {}

		if (target == null) {
			return;
		}
		// Measured from the current position. Only forward teleports are limited, and each limit
		// has its own bypass node. With minimumDistance 5 and a target 3 blocks away, 5 > 3 ends
		// the click.
		int travelDistance = distance(target, p.getLocation());
		if (!isBack && ((minimumDistance > 0) && (minimumDistance > travelDistance) && ! rights.noMinimum ||
				(maximumDistance > 0) && (travelDistance > maximumDistance) && ! rights.noMaximum)) {
			return;
		}
		
		// Refuses a target that is bedrock at y 0 unless skyporting is enabled.
		if (preventSkyPorting && (target.getBlock().getTypeId() == Material.BEDROCK.getId()) && (target.getBlock().getY() == 0)) {
			return;
		}
	
		// Cancelled before the teleport, so the item's or block's normal use does not happen, even
		// if the teleport then fails.
		event.setCancelled(true);
		target = getSafeLocation(p, target, isBack);
		if (p.teleport(target)) {
			if (isBack) {
				if (removeBack) {
					teleportData.teleports.remove(teleportData.teleports.size()-1);
				}
			} else {
				// The saved point is the position from before the teleport, captured at the start
				// of the handler. Past 30 entries the oldest is dropped.
				teleportData.teleports.add(playerLocation);
				if (teleportData.teleports.size() > 30) {
					teleportData.teleports.remove(0);
				}
			}
			if (consumeAmount > 0) {
				// A stack must keep at least one item or it is cleared from the hand: 3 feathers
				// with cost 3 empties the hand, 5 with cost 3 leaves 2.
				if (item.getAmount()-consumeAmount >= 1) {
					item.setAmount(item.getAmount()-consumeAmount);
				} else {
					p.setItemInHand(null);
				}
			}
		}
	}

	/**
	 * Permissions are read fresh on every call, so changes take effect on the next click or join.
	 */
	PlayerRights getPlayerRights(Player p) {
		PlayerRights rights = new PlayerRights();
		if (p != null) {
			rights.teleportIsFree = p.hasPermission("kft.teleport.forfree");
			rights.canTeleport = p.hasPermission("kft.teleport.rights");
			rights.canTeleportBack = p.hasPermission("kft.teleport.back");
			rights.noMinimum = p.hasPermission("kft.teleport.nominimum");
			rights.noMaximum = p.hasPermission("kft.teleport.nomaximum");
		}
		return rights;
	}

	/**
	 * Reads server.properties from the working directory. If it cannot be read, every setting
	 * keeps its value and the summary is empty. Each current value is passed as the default, so a
	 * missing key keeps its setting on reload.
	 */
	String fetchConfig() {
		Properties p = new Properties();
		try (FileReader reader = new FileReader(new File("server.properties"))) {
			p.load(reader);
		} catch (Exception e) {
			log("could not read server.properties file");
			return "";
		}

		consumeFeathers = readInteger(p, "kft-consume-feathers", consumeFeathers);
		consumeBack = readInteger(p, "kft-consume-back", consumeBack);
		minimumDistance = readInteger(p, "kft-minimum-distance", minimumDistance);
		maximumDistance = readInteger(p, "kft-maximum-distance", maximumDistance);
		cooldownTime = readInteger(p, "kft-cooldown-time", cooldownTime);
		featherLeft = readBoolean(p, "kft-feather-left", featherLeft);
		backLeft = readBoolean(p, "kft-back-left", backLeft);
		// Both sides are inverted, so a missing kft-skyport key leaves preventSkyPorting
		// unchanged.
		preventSkyPorting = !readBoolean(p, "kft-skyport", !preventSkyPorting);
		autoGiveItems = readBoolean(p, "kft-auto-give-items", autoGiveItems);
		reportPermission = readBoolean(p,"kft-report-permissionErrors", reportPermission);
		backTeleportOff = readBoolean(p,"kft-back-teleport-off", backTeleportOff);
		glassSolid = readBoolean(p, "kft-glass-solid", glassSolid);
		// Once glass counts as solid, the aim stops at glass instead of passing through it.
		if (glassSolid) {
			blocksNonTargetable.remove((byte)Material.GLASS.getId());
			blocksNonTargetable.remove((byte)Material.THIN_GLASS.getId());
		}
		try {
			// A numeric ID is tried first, and a failed parse falls back to lookup by name. A
			// missing key parses as FEATHER's ID, so unlike the other settings a missing material
			// resets to FEATHER on reload.
			featherMaterial = Material.getMaterial(Integer.parseInt(p.getProperty("kft-feather-material", new StringBuilder().append(Material.FEATHER.getId()).toString())));
		} catch (Exception e) {
			featherMaterial = Material.getMaterial(p.getProperty("kft-feather-material", Material.FEATHER.toString()));
		}
		try {
			backMaterial = Material.getMaterial(Integer.parseInt(p.getProperty("kft-back-material", new StringBuilder().append(Material.FEATHER.getId()).toString())));
		} catch (Exception e) {
			backMaterial = Material.getMaterial(p.getProperty("kft-back-material", Material.FEATHER.toString()));
		}

		// Out-of-range values fall to 0, not to their old value, which turns the feature off. For
		// example, kft-maximum-distance=5000 becomes 0, meaning no maximum.
		if ((consumeFeathers < 0) || (consumeFeathers > 128)) {
			consumeFeathers = 0;
		}
		if ((consumeBack < 0) || (consumeBack > 128)) {
			consumeBack = 0;
		}
		if ((minimumDistance < 0) || (minimumDistance > 2000)) {
			minimumDistance = 0;
		}
		if ((maximumDistance < 0) || (maximumDistance > 2000)) {
			maximumDistance = 0;
		}
		if ((cooldownTime < 0) || (cooldownTime > 2000000)) {
			cooldownTime = 0;
		}		
		// An unknown ID or name gives null, replaced by FEATHER.
		if (featherMaterial == null) {
			featherMaterial = Material.FEATHER;
		}
		if (backMaterial == null) {
			backMaterial = Material.FEATHER;
		}

		// Summary for the log and chat; zero limits and off features are left out.
		return new StringBuilder("[featherMaterial: ").append(featherMaterial).append(featherLeft ? " (left click)" : " (right click)").
			   append(backTeleportOff ? ", backPorting OFF" : new StringBuilder(", backMaterial: ").append(backMaterial).
			   append(backLeft ? " (left click)" : " (right click)").toString()).
			   append(consumeFeathers > 0 ? new StringBuilder(", consumeFeathers: ").append(consumeFeathers).toString() : "").
			   append(minimumDistance > 0 ? new StringBuilder(", minimumDistance: ").append(minimumDistance).toString() : "").
			   append(maximumDistance > 0 ? new StringBuilder(", maximumDistance: ").append(maximumDistance).toString() : "").
			   append(cooldownTime > 0 ? new StringBuilder(", cooldownTime: ").append(cooldownTime).toString() : "").
			   append(glassSolid ?", glass is solid": "").
			   append(preventSkyPorting ? "" : ", skyport active").
			   append("]").toString();
	}

	/**
	 * Value is trimmed; missing or unparsable text gives the default. " 12 " gives 12, "12a" gives
	 * the default.
	 */
	int readInteger(Properties p, String propertyName, int defaultValue) {
		String value = p.getProperty(propertyName);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	/**
	 * parseBoolean does not throw: any text other than "true", in any case, gives false. So "yes"
	 * gives false, not the default.
	 */
	boolean readBoolean(Properties p, String propertyName, boolean defaultValue) {
		String value = p.getProperty(propertyName);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Boolean.parseBoolean(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}	
	}
	
	/**
	 * Euclidean distance between block coordinates, truncated. (0,64,0) to (3,68,0) is sqrt(9+16)
	 * = 5; a diagonal step of (1,0,1) is 1.41, so 1.
	 */
	int distance(Location l1, Location l2) {
		Vector v1 = new Vector(l1.getBlockX(), l1.getBlockY(), l1.getBlockZ());	
		Vector v2 = new Vector(l2.getBlockX(), l2.getBlockY(), l2.getBlockZ());	
		return (int)v1.distance(v2);	
	}
	
	/**
	 * Compares only block x, y and z, so the same coordinates in two worlds count as equal.
	 */
	boolean equalPosition(Location l1, Location l2) {
		if ((l1.getBlockX() == l2.getBlockX()) &&
			(l1.getBlockY() == l2.getBlockY()) &&
			(l1.getBlockZ() == l2.getBlockZ())) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Only players with the rights or forfree node get items; the back node alone gets nothing.
	 * When both materials are the same, the first addItem satisfies the second contains check, so
	 * one item is given.
	 */
	void checkPlayerInventory(Player p) {
		if (!autoGiveItems || (p == null)) {
			return;
		}
		PlayerRights rights = getPlayerRights(p);
		if ((rights.teleportIsFree || rights.canTeleport)) {
			PlayerInventory inventory = p.getInventory();
			if (!inventory.contains(featherMaterial)) {
				ItemStack newItem = new ItemStack(featherMaterial);
				newItem.setAmount(1);
				inventory.addItem(newItem);
				p.sendMessage(new StringBuilder(getChatHeader()).append("You have just received a ").append(featherMaterial.toString()).append("!").toString());
			}
			if (!inventory.contains(backMaterial)) {
				ItemStack newItem = new ItemStack(backMaterial);
				newItem.setAmount(1);
				inventory.addItem(newItem);
				p.sendMessage(new StringBuilder(getChatHeader()).append("You have just received a ").append(backMaterial.toString()).append("!").toString());
			}
		}
	}

	/**
	 * Starts one block above dest and climbs until the block and the one above it are both
	 * standable, or y reaches 256. A wooden or iron door block with data 4 to 7 stops the climb
	 * where it is and skips the descent. Otherwise y drops while the block below is standable, so
	 * the player lands on a floor. Trace: dest is grass at 64 with air at 65 and 66. There is no
	 * climb, the descent stops on the grass, and y is 65. Any y outside -256 to 256 returns the
	 * start location.
	 */
	Location getSafeLocation(Player p, Location dest, boolean isBack) {
		Location start = p.getLocation();
		World world = dest.getWorld();
		double x = dest.getX();
		double y = dest.getY()+1.0;
		double z = dest.getZ();
		boolean isDoor = false;
		while ((y < 256.0) &&
			   (!blocksStandable.contains((byte)world.getBlockAt(dest.getBlockX(), (int)y, dest.getBlockZ()).getType().getId()) || !blocksStandable.contains((byte)world.getBlockAt(dest.getBlockX(), (int)y+1, dest.getBlockZ()).getType().getId()))) {
			Block block = world.getBlockAt(dest.getBlockX(), (int)y, dest.getBlockZ());		
			Material type = block.getType();
			if (type == Material.WOODEN_DOOR || type == Material.IRON_DOOR_BLOCK) {
				byte data = block.getData();
				if ((data <=7) && (data>3)) {
					isDoor = true;
					break;
				}
			}
			y += 1.0;
		}
		if (!isDoor && (y < 256.0)) {
			while ((y > -256.0) && blocksStandable.contains((byte)world.getBlockAt(dest.getBlockX(), (int)y-1, dest.getBlockZ()).getType().getId())) {
				y -= 1.0;
			}
		}
		if ((y <= -256.0) || (y >= 256.0)) {
			return start;
		}
		// Forward targets are block corners from getTargetBlock, so half a block centres the
		// player. Stored back positions are used as they were saved.
		if (!isBack) {
			x += 0.5;
			z += 0.5;
		}
		// Looks at the floor block in dest's column, centred or not, and y-0.5 rounds down to the
		// block below the feet.
		Block block = world.getBlockAt(dest.getBlockX(), (int)(y-0.5), dest.getBlockZ());
		// A slab with data bit 8 clear lowers y by half. Snow lowers y by one, then adds 0.125 per
		// unit of its low three data bits. With y 65 and snow data 2 below, y becomes 64.25.
		if (block.getType() == Material.STEP && 
		   ((block.getData() & 8) == 0)) {
			y -= 0.5;
		} else
		if (block.getType() == Material.SNOW) {
			y = y - 1.0 + 0.125*(block.getData() & 7);
		}
		
		// Keeps the player's current facing rather than any stored one.
		return new Location(world, x, y, z, start.getYaw(), start.getPitch());
	}
	
	/**
	 * Plugin name in green inside white brackets, used as a prefix for player messages.
	 */
	String getChatHeader() {
		return new StringBuilder().append(ChatColor.WHITE).append("[").append(ChatColor.GREEN).
			   append(getDescription().getName()).append(ChatColor.WHITE).append("] ").toString();
	}

	/**
	 * Messages before onEnable are dropped, because the logger is still null.
	 */
	void log(String msg) {
		if (logger != null) {
			logger.log(Level.INFO, new StringBuilder().append("[").append(getDescription().getName()).append("] ").append(msg).toString());
		}
	}
}
