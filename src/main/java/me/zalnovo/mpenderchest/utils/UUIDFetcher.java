/*
 * Resolves the storage id for a player. It is the plain name when Settings.UseUUIDs is off;
 * otherwise it is the id field from a JSON response fetched from the configured API URL with the
 * name appended, cached by name for the server's lifetime.
 */
package me.zalnovo.mpenderchest.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import me.zalnovo.mpenderchest.Main;

import org.bukkit.OfflinePlayer;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class UUIDFetcher {

	static Map<String, String> uuid_cache = new HashMap<>();

	public static String getUUID(OfflinePlayer player) {
		String name = player.getName();
		if(!Main.getInstance().config.getBoolean("Settings.UseUUIDs")) {
			return name;
		}

		// The request runs on the calling thread. A failed lookup returns null and is not cached,
		// so the next call tries the network again.
		if(uuid_cache.containsKey(name))
			return uuid_cache.get(name);

		try {
			URL api = new URL(Main.getInstance().getString("Settings.UUIDApi")+name);
			BufferedReader reader = new BufferedReader(new InputStreamReader(api.openStream()));
			JSONObject object = (JSONObject) new JSONParser().parse(reader);
			reader.close();
			String uuid = object.get("id").toString();
			uuid_cache.put(name, uuid);
			return uuid;
		} catch (Exception ex) {
		}
		return null;
	}

}
