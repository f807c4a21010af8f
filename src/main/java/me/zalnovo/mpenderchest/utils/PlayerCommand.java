/*
 * Subclasses receive the sender already cast to Player, with the label passed after the arguments,
 * and whatever command returns goes back to the server unchanged.
 */
package me.zalnovo.mpenderchest.utils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Hands commands from players to command(...); any other sender is refused.
 */
public abstract class PlayerCommand implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(!(sender instanceof Player)) {
			sender.sendMessage("§cThis command can only be used by players!");
			// Returning true marks the command as handled, so the server adds no usage message
			// after the refusal.
			return true;
		}
		return command((Player) sender, cmd, args, label);
	}

	public abstract boolean command(Player player, Command cmd, String[] args, String label);
}
