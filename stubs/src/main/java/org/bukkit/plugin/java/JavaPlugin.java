// Stands in for the server's API.
package org.bukkit.plugin.java;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

	private File dataFolder;
	private PluginDescriptionFile description;
	private boolean enabled;
	private final Map<String, PluginCommand> commands = new HashMap<>();

	/**
	 * Each load makes a new Server, so earlier listeners vanish; Bukkit keeps one and unregisters
	 * a disabled plugin's listeners.
	 */
	public static JavaPlugin load(File pluginsFolder) throws Exception {
		Map<String, Object> yml = new Yaml().load(JavaPlugin.class.getResourceAsStream("/plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
		plugin.description = new PluginDescriptionFile((String) yml.get("name"), yml.get("version").toString());
		plugin.dataFolder = new File(pluginsFolder, plugin.description.getName());
		for(Object name : ((Map<?, ?>) yml.get("commands")).keySet())
			plugin.commands.put((String) name, new PluginCommand());
		Bukkit.server = new Server();
		plugin.enabled = true;
		plugin.onEnable();
		return plugin;
	}

	public void disable() {
		enabled = false;
		onDisable();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public File getDataFolder() {
		return dataFolder;
	}

	/**
	 * Failures only print here; Bukkit throws for a missing resource.
	 */
	public void saveResource(String path, boolean replace) {
		File file = new File(dataFolder, path);
		try {
			file.getParentFile().mkdirs();
			if(replace || !file.exists())
				Files.copy(getClass().getResourceAsStream("/" + path), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public Server getServer() {
		return Bukkit.server;
	}

	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}

	public PluginDescriptionFile getDescription() {
		return description;
	}
}
