// Stand-in for the Bukkit server API: materials with their Minecraft 1.7 numeric ids.
package org.bukkit;

/**
 * Only a subset of Bukkit's materials is listed, so getMaterial returns null for many names and
 * ids that Bukkit knows, such as GRASS.
 */
public enum Material {
	AIR(0), STONE(1), SAPLING(6), BEDROCK(7), WATER(8), STATIONARY_WATER(9), LAVA(10), STATIONARY_LAVA(11),
	GLASS(20), NOTE_BLOCK(25), BED_BLOCK(26), POWERED_RAIL(27), LONG_GRASS(31), DEAD_BUSH(32),
	YELLOW_FLOWER(37), RED_ROSE(38), BROWN_MUSHROOM(39), RED_MUSHROOM(40), STEP(44), TORCH(50), CHEST(54),
	REDSTONE_WIRE(55), WORKBENCH(58), CROPS(59), FURNACE(61), BURNING_FURNACE(62), WOODEN_DOOR(64),
	LADDER(65), RAILS(66), WALL_SIGN(68), LEVER(69), STONE_PLATE(70), IRON_DOOR_BLOCK(71), WOOD_PLATE(72),
	REDSTONE_TORCH_OFF(75), REDSTONE_TORCH_ON(76), STONE_BUTTON(77), SNOW(78), SUGAR_CANE_BLOCK(83),
	JUKEBOX(84), FENCE(85), PORTAL(90), DIODE_BLOCK_OFF(93), DIODE_BLOCK_ON(94), IRON_FENCE(101),
	THIN_GLASS(102), VINE(106), FENCE_GATE(107), ENCHANTMENT_TABLE(116), BREWING_STAND(117),
	COBBLE_WALL(139), WOOD_BUTTON(143), IRON_PLATE(148), ACTIVATOR_RAIL(157), DOUBLE_PLANT(175), STICK(280), FEATHER(288),
	WOOD_DOOR(324), IRON_DOOR(330), SUGAR_CANE(338), BED(355);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public static Material getMaterial(int id) {
		for (Material material : values()) {
			if (material.id == id) {
				return material;
			}
		}
		return null;
	}

	public static Material getMaterial(String name) {
		try {
			return valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
