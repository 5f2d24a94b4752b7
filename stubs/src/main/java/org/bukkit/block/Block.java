// Stand-in for the Bukkit server API: one block of a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/**
 * Holds one world position's type and data, AIR and zero until set.
 */
public class Block {
	private final World world;
	private final int x, y, z;
	private Material type = Material.AIR;
	private byte data;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Material getType() {
		return type;
	}

	public int getTypeId() {
		return type.getId();
	}

	public byte getData() {
		return data;
	}

	public int getY() {
		return y;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public void setTypeAndData(Material type, byte data) {
		this.type = type;
		this.data = data;
	}
}
