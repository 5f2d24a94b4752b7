// Stand-in for the Bukkit server API: a player's slots, the first one held.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.Material;

public class PlayerInventory {
	private final ItemStack[] slots = new ItemStack[36];

	public boolean contains(Material type) {
		for (ItemStack item : slots) {
			if (item != null && item.getType() == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Unlike Bukkit, this does not merge into matching stacks, and it drops what does not fit
	 * instead of returning it.
	 */
	public void addItem(ItemStack item) {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				slots[i] = item;
				return;
			}
		}
	}

	public ItemStack getItemInHand() {
		return slots[0] == null ? new ItemStack(Material.AIR, 0) : slots[0];
	}

	public void setItemInHand(ItemStack item) {
		slots[0] = item;
	}

	public void clear() {
		Arrays.fill(slots, null);
	}

	@Override
	public String toString() {
		ArrayList<ItemStack> items = new ArrayList<ItemStack>(Arrays.asList(slots));
		items.removeAll(Arrays.asList((ItemStack) null));
		return items.toString();
	}
}
