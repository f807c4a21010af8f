/*
 * Answers the player who runs it with Main's prefix followed by the name and version from the
 * plug-in's description, ignoring all arguments; console senders are refused earlier by
 * PlayerCommand.
 */
package me.zalnovo.mpenderchest;

import me.zalnovo.mpenderchest.utils.PlayerCommand;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;

public class MultipageCommand extends PlayerCommand {

	@Override
	public boolean command(Player player, Command cmd, String[] args, String label) {
		player.sendMessage(Main.getInstance().prefix+Main.getInstance().getDescription().getName()+" v"+Main.getInstance().getDescription().getVersion());
		return true;
	}
}
