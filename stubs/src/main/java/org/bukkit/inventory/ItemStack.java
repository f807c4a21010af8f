// Stands in for the server's API.
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Serializable {

	private final Material type;
	private final int amount;
	private final short damage;
	private ItemMeta meta = new ItemMeta();

	public ItemStack(Material type) {
		this(type, 1, (short) 0);
	}

	public ItemStack(Material type, int amount, short damage) {
		this.type = type;
		this.amount = amount;
		this.damage = damage;
	}

	public Material getType() {
		return type;
	}

	/**
	 * Returns the stack's own meta object; Bukkit returns a copy, so edits only apply after
	 * setItemMeta.
	 */
	public ItemMeta getItemMeta() {
		return meta;
	}

	public boolean setItemMeta(ItemMeta meta) {
		this.meta = meta;
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if(!(o instanceof ItemStack))
			return false;
		ItemStack other = (ItemStack) o;
		return type == other.type && amount == other.amount && damage == other.damage && Objects.equals(meta.getDisplayName(), other.meta.getDisplayName());
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, amount, damage);
	}

	@Override
	public String toString() {
		return type + " x" + amount + (meta.getDisplayName() != null ? " " + meta.getDisplayName() : "");
	}
}
