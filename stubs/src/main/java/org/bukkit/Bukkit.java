// Stands in for the server's API.
package org.bukkit;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Logger;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class Bukkit {

	public static Server server;
	public static final Map<String, Player> players = new ConcurrentHashMap<>();
	public static final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
	public static final ExecutorService async = Executors.newSingleThreadExecutor();

	public static Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	/**
	 * Exact, case-sensitive lookup here; Bukkit's getPlayer also matches a name prefix, ignoring
	 * case.
	 */
	public static Player getPlayer(String name) {
		return players.get(name);
	}

	public static OfflinePlayer getOfflinePlayer(String name) {
		return players.containsKey(name) ? players.get(name) : new OfflinePlayer(name);
	}

	public static Inventory createInventory(Object holder, int size) {
		return createInventory(holder, size, "Chest");
	}

	public static Inventory createInventory(Object holder, int size, String title) {
		return new Inventory(size, title);
	}

	public static void broadcastMessage(String message) {
		System.out.println(message);
		for(Player p : players.values())
			p.sendMessage(message);
	}

	public static Logger getLogger() {
		return Logger.getLogger("Server");
	}
}
