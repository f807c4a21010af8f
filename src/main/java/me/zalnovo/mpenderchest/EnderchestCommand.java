/*
 * Handles the ender chest command for a player. With no arguments it opens the sender's own first
 * page, and with one name it opens that player's stored first page; each case has its own
 * permission check. Opening another player's page records the inventory and its owner in
 * EnderchestManager's shared maps, so the click and close handlers later save it under the owner's
 * id.
 */
package me.zalnovo.mpenderchest;

import me.zalnovo.mpenderchest.utils.PlayerCommand;
import me.zalnovo.mpenderchest.utils.UUIDFetcher;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class EnderchestCommand extends PlayerCommand {

	@Override
	public boolean command(Player player, Command cmd, String[] args, String label) {
		// Other argument counts do nothing but still return true, so Bukkit shows no usage text.
		if(args.length == 0) {
			if(!player.hasPermission("multipageenderchest.command.own")) {
				player.sendMessage(Main.getInstance().getMessage("NoPermission"));
				return true;
			}
			EnderchestManager.openEnderchest(player);
		} else if(args.length == 1) {
			if(!player.hasPermission("multipageenderchest.command.other")) {
				player.sendMessage(Main.getInstance().getMessage("NoPermission"));
				return true;
			}
			if(!openOtherEnderchest(player, Bukkit.getOfflinePlayer(args[0]))) {
				player.sendMessage(Main.getInstance().getMessage("NotExists").replace("%name%", args[0]));
			}
		}
		return true;
	}

	/**
	 * Returns false only when no stored row exists for the target's id. Naming yourself goes
	 * through the normal own-chest path instead.
	 */
	public boolean openOtherEnderchest(Player p, OfflinePlayer target) {
		if(!Main.getInstance().SQL.playerExists(UUIDFetcher.getUUID(target))) return false;
		if(p.getName().equals(target.getName())) {
			EnderchestManager.openEnderchest(p);
			return true;
		}
		Inventory inv = Main.getInstance().SQL.getInventory(target, 1, Main.getInstance().getInvName("Settings.PageNameOther"));
		// Index 0 means page 1; the handlers add 1 when they save.
		EnderchestManager.page_index.put(UUIDFetcher.getUUID(p), 0);
		EnderchestManager.inv_owner_other.put(inv, target.getName());
		p.openInventory(inv);
		return true;
	}
}
