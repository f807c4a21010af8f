// Stands in for the server: loads the plug-in and plays it by typed lines (see the README).
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Console {

	static JavaPlugin plugin;

	public static void main(String[] args) throws Exception {
		run("start plugins");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine())
			run(line.trim());
		run("stop");
		Bukkit.async.shutdown();
		Bukkit.async.awaitTermination(10, TimeUnit.SECONDS);
		System.exit(0);
	}

	/** Runs one line on the main thread; "wait N" lets N ticks pass here. */
	public static void run(String line) throws Exception {
		String[] w = line.split(" +");
		if(w[0].equals("wait"))
			Thread.sleep(Long.parseLong(w[1]) * 50);
		else try {
			Bukkit.mainThread.submit(() -> onMain(w)).get();
		} catch(ExecutionException ex) {
			ex.getCause().printStackTrace();
		}
	}

	static Object onMain(String[] w) throws Exception {
		if(w[0].equals("start"))
			plugin = JavaPlugin.load(new File(w[1]));
		else if(w[0].equals("stop"))
			plugin.disable();
		else if(w[0].startsWith("/"))
			command(message -> System.out.println("[console] " + message), w, 0);
		else if(w[0].equals("join") || w[0].equals("grant")) {
			Player p = w[0].equals("join") ? new Player(w[1]) : Bukkit.getPlayer(w[1]);
			p.permissions.addAll(Arrays.asList(w).subList(2, w.length));
			// A repeated join replaces the player and fires the join event again with no kick or
			// quit, unlike a Bukkit server; grant keeps the same player, so put returns it and no
			// event fires.
			if(Bukkit.players.put(w[1], p) != p)
				call(new PlayerJoinEvent(p));
		} else if(w.length > 1 && Bukkit.getPlayer(w[0]) != null)
			onPlayer(Bukkit.getPlayer(w[0]), w);
		else
			System.out.println("Unknown line (see the README), or that player has not joined.");
		return null;
	}

	static void onPlayer(Player p, String[] w) {
		Inventory top = p.getOpenInventory().getTopInventory();
		if(w[1].startsWith("/"))
			command(p, w, 1);
		else if(w[1].equals("rightclick"))
			call(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, new Block(Material.valueOf(w[2].toUpperCase()))));
		else if(w[1].equals("click"))
			call(new InventoryClickEvent(p, top, Integer.parseInt(w[2])));
		else if(w[1].equals("put") && !call(new InventoryClickEvent(p, top, Integer.parseInt(w[2]))))
			top.setItem(Integer.parseInt(w[2]), new ItemStack(Material.valueOf(w[3].toUpperCase()), Integer.parseInt(w[4]), (short) 0));
		else if(w[1].equals("close"))
			p.closeInventory();
		else if(w[1].equals("show")) {
			System.out.println(top.getName());
			for(int slot = 0; slot < top.getSize(); slot++)
				if(top.getItem(slot) != null)
					System.out.println("  " + slot + ": " + top.getItem(slot));
		}
	}

	/** Raises an event and tells whether it was cancelled. */
	static boolean call(Event event) {
		Bukkit.server.getPluginManager().callEvent(event);
		if(event.isCancelled())
			System.out.println("(cancelled)");
		return event.isCancelled();
	}

	/**
	 * The executor's result is ignored here; Bukkit sends the command's usage message when it
	 * returns false.
	 */
	static void command(CommandSender sender, String[] w, int at) {
		String label = w[at].substring(1);
		PluginCommand cmd = plugin.getCommand(label);
		if(cmd == null)
			System.out.println("Unknown command: " + label);
		else
			cmd.getExecutor().onCommand(sender, cmd, label, Arrays.copyOfRange(w, at + 1, w.length));
	}
}
