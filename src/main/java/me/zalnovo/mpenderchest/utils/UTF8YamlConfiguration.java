/*
 * Reads the file as UTF-8 whatever the platform's default charset; any failure, such as a missing
 * file or bad YAML, is only printed and leaves the configuration unloaded.
 */
package me.zalnovo.mpenderchest.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.bukkit.configuration.file.YamlConfiguration;

public class UTF8YamlConfiguration extends YamlConfiguration {

	public UTF8YamlConfiguration(File file) {
		try(Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
			load(reader);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
