// Stands in for the server's API.
package org.bukkit.entity;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player extends OfflinePlayer implements CommandSender {

	public final Set<String> permissions = ConcurrentHashMap.newKeySet();
	private Inventory open;

	public Player(String name) {
		super(name);
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public void sendMessage(String message) {
		System.out.println("[" + getName() + "] " + message);
	}

	public void openInventory(Inventory inv) {
		closeInventory();
		open = inv;
	}

	public void closeInventory() {
		Inventory closed = open;
		open = null;
		if(closed != null)
			Bukkit.server.getPluginManager().callEvent(new InventoryCloseEvent(this, closed));
	}

	/**
	 * With nothing open the top here has size 0; in Bukkit it is the player's crafting grid.
	 */
	public InventoryView getOpenInventory() {
		return new InventoryView(open != null ? open : new Inventory(0, "Crafting"));
	}
}
