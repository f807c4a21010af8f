/*
 * Stores each player's nine ender chest pages in a MySQL table as Base64 strings, one row per id
 * and page number, and keeps loaded pages in an in-memory cache under the same id. createPlayer
 * inserts the rows off the main thread when a player joins. getInventory serves a page from the
 * cache or rebuilds all pages from the database, and saveInventory updates both the cache and the
 * row. Lock panes fill the 45 storage slots of pages the player has no permission for and are
 * removed once permission exists. getInventory also fills EnderchestManager.inv_owner, which the
 * event handlers depend on.
 */
package me.zalnovo.mpenderchest.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zalnovo.mpenderchest.EnderchestManager;
import me.zalnovo.mpenderchest.Main;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class MySQL implements Listener {

	private String host, user, password, database;
	private int port;
	private Connection conn;
	/**
	 * Per player id, maps page number (1 to 9) to inventory. Entries come from a save, or from a
	 * database load that found the requested page.
	 */
	private Map<String, Map<Integer, Inventory>> inv_cache = new HashMap<>();

	public MySQL() {
		host = Main.getInstance().getString("MySQL.Host");
		user = Main.getInstance().getString("MySQL.User");
		password = Main.getInstance().getString("MySQL.Password");
		database = Main.getInstance().getString("MySQL.Database");
		port = Main.getInstance().config.getInt("MySQL.Port");
		openConnection();
	}

	private void openConnection() {
		try {
			// Connection failures are only reported, and no retry is made here.
			conn = DriverManager.getConnection("jdbc:mysql://" + host + ":" + port + "/" + database, user, password);
			conn.prepareStatement("CREATE TABLE IF NOT EXISTS `multipage_enderchest` ( `uuid` TEXT, `pageIndex` INT, `Base64` TEXT )").executeUpdate();
			Bukkit.getLogger().info("[MultipageEnderchest] Successfully connected to MySQL!");
		} catch (Exception e) {
			Bukkit.broadcastMessage("§c§l[MultipageEnderchest] §4§lAN ERROR OCCOURRED WHILE CONNECTING TO MYSQL! THE PLUGIN WILL NOT WORK!");
			Bukkit.getLogger().info("[MultipageEnderchest] Failed while connecting to MySQL!");
			e.printStackTrace();
		}
	}

	public void closeConnection() {
		try {
			if (conn == null || conn.isClosed())
				return;
			conn.close();
			Bukkit.getLogger().info("[MultipageEnderchest] Successfully disconnected from MySQL!");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * True when at least one row exists for the id. Query errors are printed and count as not
	 * existing.
	 */
	public boolean playerExists(String uuid) {
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT * FROM `multipage_enderchest` WHERE `uuid` = ?");
			ps.setString(1, uuid);
			ResultSet rs = ps.executeQuery();
			return rs.next();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public void createPlayer(Player player, String uuid) {
		new BukkitRunnable() {
			public void run() {
				// Ids that already have rows are skipped, so later joins or open retries add
				// nothing once rows exist.
				if(playerExists(uuid))
					return;
				try {
					for(int i = 1; i < 10; i++) {
						Inventory inv = Bukkit.createInventory(null, 54);
						// Bottom row holds the page switch items, the current page marked differently
						for(int pageNumber = 1; pageNumber < 10; pageNumber++) {
							boolean currentPage = pageNumber == i;
							// Slot 44+pageNumber places page 1's button at slot 45 and page 9's at
							// slot 53, matching the slot-44 mapping in the click handler.
							inv.setItem(44+pageNumber, new ItemBuilder(currentPage ? Material.EYE_OF_ENDER : Material.SLIME_BALL, 1, 0).addName("§fPage §5"+pageNumber).build());
						}
						// Locks are written using the permissions at creation time; getInventory
						// checks them again on each load.
						checkLocks(player, inv, i);
						PreparedStatement ps = conn.prepareStatement("INSERT INTO `multipage_enderchest` ( `uuid`, `pageIndex`, `Base64` ) VALUES ( ?, ?, ? )");
						ps.setString(1, uuid);
						ps.setInt(2, i);
						ps.setString(3, Base64Inv.toBase64(inv));
						ps.executeUpdate();
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}.runTaskAsynchronously(Main.getInstance());
	}
	
	/**
	 * Without permission multipageenderchest.page.N, fills all 45 storage slots with that page's
	 * lock pane, replacing whatever they hold. With the permission, it clears only slots holding
	 * that exact pane.
	 */
	public void checkLocks(Player player, Inventory inv, int page) {
		if(inv == null) return;
		ItemStack lock = new ItemBuilder(Material.STAINED_GLASS_PANE, 1, Main.getInstance().config.getInt("Settings.LockItems.Page"+page+".SubID"))
		.addName(Main.getInstance().getString("Settings.LockItems.Page"+page+".Name")).build();
		for(int slot = 0; slot < 45; slot++) {
			if(!player.hasPermission("multipageenderchest.page."+page)) {
				inv.setItem(slot, lock);
			} else {
				if(inv.getItem(slot) != null && inv.getItem(slot).equals(lock)) {
					inv.setItem(slot, new ItemStack(Material.AIR));
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	public Inventory getInventory(OfflinePlayer p, int index, String name) {
		try {
			// Treats the call as an own load when the unfilled title equals the configured self
			// page name.
			boolean own = name.equals(Main.getInstance().getInvName("Settings.PageNameSelf"));
			// A cache hit needs the cached page's title to equal the name filled in as below;
			// otherwise pages are reloaded from the database.
			if(inv_cache.containsKey(UUIDFetcher.getUUID(p)) && inv_cache.get(UUIDFetcher.getUUID(p)).get(index).getName().equals(name.replace("%page%", index+"").replace("%player%", p.getName()))) {
				Inventory inv = inv_cache.get(UUIDFetcher.getUUID(p)).get(index);
				if(p.isOnline())
					checkLocks(Bukkit.getPlayer(p.getName()), inv, index);
				List<Inventory> invs = new ArrayList<>(inv_cache.get(UUIDFetcher.getUUID(p)).values());
				// Refreshed on every own load so event handlers recognise these inventories as this
				// player's pages.
				if(own)
					EnderchestManager.inv_owner.put(UUIDFetcher.getUUID(p), invs);
				return inv;
			}
			PreparedStatement ps = conn.prepareStatement("SELECT * FROM `multipage_enderchest` WHERE `uuid` = ?");
			ps.setString(1, UUIDFetcher.getUUID(p));
			ResultSet rs = ps.executeQuery();
			Map<Integer, Inventory> map = new HashMap<>();
			Inventory give = null;
			// Rebuilds every page row, so the cache and inv_owner hold the full set and not just
			// the requested page.
			while(rs.next()) {
				int pageIndex = rs.getInt("pageIndex");
				Inventory inv = Base64Inv.fromBase64(rs.getString("Base64"), name.replace("%page%", pageIndex+"").replace("%player%", p.getName()));
				if(p.isOnline())
					checkLocks(Bukkit.getPlayer(p.getName()), inv, pageIndex);
				// Renames the bottom-row buttons from the Settings.PageItem template on every
				// load, so slot i shows page i-44 with the current wording.
				for(int i = 45; i < 54; i++) {
					ItemStack item = inv.getItem(i);
					if(item.getType() == Material.SLIME_BALL || item.getType() == Material.EYE_OF_ENDER) {
						ItemMeta meta = item.getItemMeta();
						meta.setDisplayName(Main.getInstance().getString("Settings.PageItem").replace("%page%", (i-44)+""));
						item.setItemMeta(meta);
					}
				}
				map.put(pageIndex, inv);
				if(pageIndex == index)
					give = inv;
			}
			List<Inventory> invs = new ArrayList<>(map.values());
			if(own)
				EnderchestManager.inv_owner.put(UUIDFetcher.getUUID(p), invs);
			// Nothing is cached when the requested page has no row. The null result, as for a new
			// player, leads to a fresh database read next time.
			if(give != null) {
				inv_cache.put(UUIDFetcher.getUUID(p), map);
			}
			return give;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Updates the cache at once and the row off the main thread, or at once while the plug-in is
	 * disabled. UPDATE only changes existing rows and never inserts a missing page.
	 */
	public void saveInventory(final OfflinePlayer p, final Inventory inv, final int index) {
		Map<Integer, Inventory> map = new HashMap<>();
		if(inv_cache.containsKey(UUIDFetcher.getUUID(p)))
			map = inv_cache.get(UUIDFetcher.getUUID(p));
		// Updates the cache at once, so a load right after a page switch sees this inventory even
		// before the asynchronous UPDATE runs.
		map.put(index, inv);
		inv_cache.put(UUIDFetcher.getUUID(p), map);
		BukkitRunnable save = new BukkitRunnable() {
			public void run() {
				try {
					PreparedStatement ps = conn.prepareStatement("UPDATE `multipage_enderchest` SET `Base64` = ? WHERE `uuid` = ? AND `pageIndex` = ?");
					ps.setString(1, Base64Inv.toBase64(inv));
					ps.setString(2, UUIDFetcher.getUUID(p));
					ps.setInt(3, index);
					ps.executeUpdate();
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		if(Main.getInstance().isEnabled())
			save.runTaskAsynchronously(Main.getInstance());
		else
			save.run();
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		String uuid = UUIDFetcher.getUUID(event.getPlayer());
		// Runs on every join; createPlayer skips players who already have rows.
		createPlayer(event.getPlayer(), uuid);
	}
	
}
