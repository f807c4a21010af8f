/*
 * Drives the paged ender chest while a player has it open. Right-clicking an ender chest block
 * opens the clicker's page 1 instead of the vanilla chest, a click in the bottom row switches
 * pages, and closing saves the page being shown. Three static maps, shared with EnderchestCommand
 * and MySQL, link open inventories to people: the viewer's current page, the list of a player's
 * own page inventories (filled by MySQL.getInventory), and each other owner's opened page mapped
 * to that owner's name. Each handler checks the own-pages list first, then the other-owner map,
 * and ignores any other inventory.
 */
package me.zalnovo.mpenderchest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.zalnovo.mpenderchest.utils.ItemBuilder;
import me.zalnovo.mpenderchest.utils.UUIDFetcher;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class EnderchestManager implements Listener {

	/**
	 * Keyed by the viewer's id from UUIDFetcher.getUUID, which is a name or a UUID depending on
	 * config. Values are zero-based, so saves add 1 to get the stored page number.
	 */
	public static Map<String, Integer> page_index = new HashMap<>();
	/**
	 * Filled by MySQL.getInventory on own loads. It holds every loaded page of that player, so a
	 * click or close on any of them is recognised.
	 */
	public static Map<String, List<Inventory>> inv_owner = new HashMap<>();
	/**
	 * Maps an opened page of another player to the owner's name, which is resolved again whenever
	 * that page is saved.
	 */
	public static Map<Inventory, String> inv_owner_other = new HashMap<>();
	
	@EventHandler
	public void onInteract(PlayerInteractEvent event) {
		if(event.getAction() != Action.RIGHT_CLICK_BLOCK)
			return;
		if(event.getClickedBlock().getType() != Material.ENDER_CHEST)
			return;
		Player p = event.getPlayer();
		// Cancelling stops the vanilla ender chest from opening in place of the paged one.
		event.setCancelled(true);
		openEnderchest(p);
	}
	
	public static void openEnderchest(Player p) {
		Inventory inv = Main.getInstance().SQL.getInventory(p, 1, Main.getInstance().getInvName("Settings.PageNameSelf"));
		if(inv == null) {
			// No pages stored yet: create them and retry once the async insert had time to run
			Main.getInstance().SQL.createPlayer(p, UUIDFetcher.getUUID(p));
			new BukkitRunnable() {
				public void run() {
					// Runs again 20 ticks later. Each retry calls createPlayer again, which skips
					// ids that already have rows.
					openEnderchest(p);
				}
			}.runTaskLater(Main.getInstance(), 20);
		} else {
			p.openInventory(inv);
			page_index.put(UUIDFetcher.getUUID(p), 0);
		}
	}
	
	@EventHandler
	public void onClose(InventoryCloseEvent event) {
		Player p = (Player) event.getPlayer();
		// Own pages are checked first. The viewer's page_index plus one selects the row to update.
		if(inv_owner.get(UUIDFetcher.getUUID(p)) != null)
		if(inv_owner.get(UUIDFetcher.getUUID(p)).contains(event.getInventory())) {
			Main.getInstance().SQL.saveInventory(p, event.getInventory(), page_index.get(UUIDFetcher.getUUID(p))+1);
			return;
		}
		if(inv_owner_other.containsKey(event.getInventory())) {
			OfflinePlayer owner = Bukkit.getOfflinePlayer(inv_owner_other.get(event.getInventory()));
			// Uses the viewer's page index, because page_index is keyed by who is looking, not by
			// the owner.
			Main.getInstance().SQL.saveInventory(owner, event.getInventory(), page_index.get(UUIDFetcher.getUUID(p))+1);
		}
	}
	
	@EventHandler
	public void onClick(InventoryClickEvent event) {
		Player p = (Player) event.getWhoClicked();
		if(inv_owner.get(UUIDFetcher.getUUID(p)) != null)
		if(inv_owner.get(UUIDFetcher.getUUID(p)).contains(event.getInventory())) {
			// Rebuilds the lock panes for pages 1 to 9 from config and compares by equality, so a
			// click on any configured lock item is cancelled whichever page is shown.
			for(int i = 1; i < 10; i++) {
				ItemStack lock = new ItemBuilder(Material.STAINED_GLASS_PANE, 1, Main.getInstance().config.getInt("Settings.LockItems.Page"+i+".SubID"))
				.addName(Main.getInstance().getString("Settings.LockItems.Page"+i+".Name")).build();
				if(event.getCurrentItem() != null && event.getCurrentItem().equals(lock)) {
					event.setCancelled(true);
					return;
				}
			}
			// Slots 45 to 53 are the bottom row of the 54-slot chest. For example, a click on slot
			// 47 saves the current page, loads page 3 (47-44) and stores index 2 (47-45).
			for(int slot : new int[] { 45, 46, 47, 48, 49, 50, 51, 52, 53 }) {
				if(slot == event.getSlot()) {
					event.setCancelled(true);
					String invName = Main.getInstance().getInvName("Settings.PageNameSelf");
					// Writes the current page back while page_index still points at it, before the
					// next page is loaded.
					Main.getInstance().SQL.saveInventory(p, event.getInventory(), page_index.get(UUIDFetcher.getUUID(p))+1);
					p.openInventory(Main.getInstance().SQL.getInventory(p, event.getSlot()-44, invName));
					page_index.put(UUIDFetcher.getUUID(p), event.getSlot()-45);
					return;
				}
			}
			return;
		}
		if(inv_owner_other.containsKey(event.getInventory())) {
			for(int i = 1; i < 10; i++) {
				ItemStack lock = new ItemBuilder(Material.STAINED_GLASS_PANE, 1, Main.getInstance().config.getInt("Settings.LockItems.Page"+i+".SubID"))
				.addName(Main.getInstance().getString("Settings.LockItems.Page"+i+".Name")).build();
				if(event.getCurrentItem() != null && event.getCurrentItem().equals(lock)) {
					event.setCancelled(true);
					return;
				}
			}
			for(int slot : new int[] { 45, 46, 47, 48, 49, 50, 51, 52, 53 }) {
				if(slot == event.getSlot()) {
					event.setCancelled(true);
					String invName = Main.getInstance().getInvName("Settings.PageNameOther");
					// Loads the new page before saving the old one, then registers it in
					// inv_owner_other so the next click or close finds its owner.
					OfflinePlayer owner = Bukkit.getOfflinePlayer(inv_owner_other.get(event.getInventory()));
					Inventory inv = Main.getInstance().SQL.getInventory(owner, event.getSlot()-44, invName);
					Main.getInstance().SQL.saveInventory(owner, event.getInventory(), page_index.get(UUIDFetcher.getUUID(p))+1);
					p.openInventory(inv);
					page_index.put(UUIDFetcher.getUUID(p), event.getSlot()-45);
					inv_owner_other.put(inv, owner.getName());
					return;
				}
			}
			return;
		}
	}
}
