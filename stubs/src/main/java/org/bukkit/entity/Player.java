// Stand-in for the Bukkit server API: a player with permissions, a place and an inventory.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {
	private final String name;
	private final Set<String> permissions;
	private final PlayerInventory inventory = new PlayerInventory();
	private Location location;

	public Player(String name, Set<String> permissions, Location location) {
		this.name = name;
		this.permissions = permissions;
		this.location = location;
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public Location getLocation() {
		Location l = location;
		return new Location(l.getWorld(), l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch());
	}

	public boolean teleport(Location location) {
		this.location = location;
		return true;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public ItemStack getItemInHand() {
		return inventory.getItemInHand();
	}

	public void setItemInHand(ItemStack item) {
		inventory.setItemInHand(item);
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}

	/**
	 * Walks the line of sight from the eye, 1.62 above the feet, and returns the first block whose
	 * type id, narrowed to byte, is not in transparent; else the last block passed. 0 means 100.
	 */
	public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
		double yaw = Math.toRadians(location.getYaw());
		double pitch = Math.toRadians(location.getPitch());
		double dx = -Math.sin(yaw) * Math.cos(pitch), dy = -Math.sin(pitch), dz = Math.cos(yaw) * Math.cos(pitch);
		Block block = null;
		for (double t = 0; t <= (maxDistance > 0 ? maxDistance : 100); t += 0.01) {
			block = new Location(location.getWorld(), location.getX() + dx * t, location.getY() + 1.62 + dy * t,
					location.getZ() + dz * t).getBlock();
			if (!transparent.contains((byte) block.getTypeId())) {
				break;
			}
		}
		return block;
	}
}
