/*
 * Plug-in entry point. It loads config.yml, creates the MySQL store, and registers the listeners
 * and the two commands; other classes reach it through the static getInstance. The instance must
 * be set before MySQL is built, because the MySQL constructor reads its connection settings
 * through getInstance. The string helpers turn & into § colour codes, shorten inventory titles and
 * add the chat prefix to messages.
 */
package me.zalnovo.mpenderchest;

import java.io.File;

import me.zalnovo.mpenderchest.utils.MySQL;
import me.zalnovo.mpenderchest.utils.UTF8YamlConfiguration;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	private static Main instance;
	public MySQL SQL;
	public YamlConfiguration config;
	private File file;
	public String prefix;

	public void onEnable() {
		manageConfig();
		instance = this;
		SQL = new MySQL();
		register();
	}

	public void onDisable() {
		// Closing open pages on shutdown triggers the close handler. Since the plug-in is no
		// longer enabled, saveInventory then writes synchronously.
		for(Player p : Bukkit.getOnlinePlayers()) {
			// Matches titles against the configured name with %page% removed, so any page number
			// can match.
			if(p.getOpenInventory().getTopInventory().getName().contains(getString("Settings.PageNameSelf").replace("%page%", "")))
				p.closeInventory();
			if(p.getOpenInventory().getTopInventory().getName().contains(getString("Settings.PageNameOther").replace("%page%", "")))
				p.closeInventory();
		}
	}

	private void manageConfig() {
		file = new File(getDataFolder().getPath(), "config.yml");
		if(!file.exists()) {
			saveResource("config.yml", true);	
		}
		config = new UTF8YamlConfiguration(file);
		prefix = getString("ChatMessages.Prefix")+" ";
	}

	public String getString(String path) {
		return config.getString(path).replace("&", "§");
	}
	
	public String getInvName(String path) {
		String name = getString(path);
		// Names longer than 32 characters are cut to their first 31.
		if(name.length() > 32)
			name = name.substring(0, 31);
		return name;
	}
	
	public String getMessage(String path) {
		return prefix+getString("ChatMessages."+path);
	}

	private void register() {
		PluginManager pm = getServer().getPluginManager();
		pm.registerEvents(SQL, this);
		pm.registerEvents(new EnderchestManager(), this);
		getCommand("enderchest").setExecutor(new EnderchestCommand());
		getCommand("multipageenderchest").setExecutor(new MultipageCommand());
	}

	public static Main getInstance() {
		return instance;
	}
}
