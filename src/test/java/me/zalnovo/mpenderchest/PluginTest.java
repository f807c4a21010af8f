package me.zalnovo.mpenderchest;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.Console;

/**
 * Runs the plug-in in the stand-in server, enabled from its plugin.yml into a new data folder for
 * each test, and plays it by the console's lines.
 */
class PluginTest {

	static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	static Connection conn;
	@TempDir
	Path folder;

	@BeforeAll
	static void captureOutput() throws Exception {
		System.setOut(new PrintStream(out, true, "UTF-8"));
	}

	@BeforeEach
	void start() throws Exception {
		run("start " + folder);
		Main m = Main.getInstance();
		if(conn == null)
			conn = DriverManager.getConnection("jdbc:mysql://"+m.getString("MySQL.Host")+":"+m.config.getInt("MySQL.Port")+"/"+m.getString("MySQL.Database"), m.getString("MySQL.User"), m.getString("MySQL.Password"));
	}

	@AfterEach
	void stop() throws Exception {
		run("stop");
	}

	/** Runs console lines and returns what they printed. */
	static String run(String... lines) throws Exception {
		out.reset();
		for(String line : lines)
			Console.run(line);
		return out.toString("UTF-8");
	}

	@Test
	void enableWritesConfigCreatesTableAndSetsExecutors() throws Exception {
		assertTrue(Files.exists(folder.resolve("MultipageEnderchest/config.yml")));
		conn.createStatement().executeUpdate("DROP TABLE `multipage_enderchest`");
		run("stop", "start " + folder);
		conn.createStatement().executeQuery("SELECT * FROM `multipage_enderchest`");
		assertTrue(Main.getInstance().getCommand("enderchest").getExecutor() instanceof EnderchestCommand);
		assertTrue(Main.getInstance().getCommand("multipageenderchest").getExecutor() instanceof MultipageCommand);
	}
}
