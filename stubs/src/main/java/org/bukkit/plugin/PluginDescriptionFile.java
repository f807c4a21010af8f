// Stands in for the server's API.
package org.bukkit.plugin;

public class PluginDescriptionFile {

	private final String name, version;

	/**
	 * Bukkit's constructor also takes a main class name; this stub's doesn't.
	 */
	public PluginDescriptionFile(String name, String version) {
		this.name = name;
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}
}
