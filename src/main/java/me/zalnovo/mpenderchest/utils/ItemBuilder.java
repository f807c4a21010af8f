/*
 * Makes an ItemStack whose damage value is subId; addName edits the meta taken in the constructor,
 * and build sets that meta back on the stack and returns the same stack object on every call.
 */
package me.zalnovo.mpenderchest.utils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemBuilder {

	private ItemStack item;
	private ItemMeta meta;

	public ItemBuilder(Material material, int amount, int subId) {
		item = new ItemStack(material, amount, (short) subId);
		meta = item.getItemMeta();
	}

	public ItemBuilder addName(String name) {
		meta.setDisplayName(name);
		return this;
	}

	public ItemStack build() {
		item.setItemMeta(meta);
		return item;
	}
}
