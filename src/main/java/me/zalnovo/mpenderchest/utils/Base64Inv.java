/*
 * toBase64 and fromBase64 must stay in step: the size written first tells fromBase64 how large an
 * inventory to create and how many item objects to read back, in slot order.
 */
package me.zalnovo.mpenderchest.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.bukkit.Bukkit;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Stores an inventory as its size followed by every slot, Base64-encoded.
 */
public class Base64Inv {

	public static String toBase64(Inventory inv) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BukkitObjectOutputStream out = new BukkitObjectOutputStream(bytes);
		out.writeInt(inv.getSize());
		for(int slot = 0; slot < inv.getSize(); slot++) {
			// Empty slots give null, which is written as a null object so every later slot keeps
			// its position.
			out.writeObject(inv.getItem(slot));
		}
		// The object stream buffers the int and item data; closing flushes it, so encoding before
		// this could lose bytes.
		out.close();
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	public static Inventory fromBase64(String data, String title) throws IOException, ClassNotFoundException {
		BukkitObjectInputStream in = new BukkitObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(data)));
		// The title is not part of the data, so any title can be given; only the size and items
		// come back.
		Inventory inv = Bukkit.createInventory(null, in.readInt(), title);
		for(int slot = 0; slot < inv.getSize(); slot++) {
			inv.setItem(slot, (ItemStack) in.readObject());
		}
		in.close();
		return inv;
	}
}
