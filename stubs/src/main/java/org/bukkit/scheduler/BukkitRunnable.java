// Stands in for the server's API.
package org.bukkit.scheduler;

import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

	/**
	 * Schedules even for a disabled plugin; Bukkit throws then.
	 */
	public void runTaskLater(JavaPlugin plugin, long delay) {
		Bukkit.mainThread.schedule(this, delay * 50, TimeUnit.MILLISECONDS);
	}

	public void runTaskAsynchronously(JavaPlugin plugin) {
		if(!plugin.isEnabled())
			throw new IllegalStateException("Plugin is disabled");
		Bukkit.async.execute(this);
	}
}
