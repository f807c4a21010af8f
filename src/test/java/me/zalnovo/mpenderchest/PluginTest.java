/*
 * Drives the plug-in end to end through Console.run lines and checks three things: text captured
 * from System.out, the inventory each player has open, and rows of the multipage_enderchest table
 * read over a JDBC connection. Each test starts the plug-in in its own temporary folder and stops
 * it afterwards, while the connection is opened once from the first start's MySQL settings and
 * reused by all tests. Page rows are written off the main thread, so tests poll the database with
 * await instead of reading it right after a command.
 */
package me.zalnovo.mpenderchest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.zalnovo.mpenderchest.utils.Base64Inv;
import me.zalnovo.mpenderchest.utils.UUIDFetcher;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

import server.Console;
import server.ProfileApi;

/**
 * Plays the plug-in by the stand-in console's lines, enabled into a new data folder for each test.
 */
class PluginTest {

	/**
	 * Shared by all tests; run resets it before each batch, so it only ever holds the latest
	 * batch's output.
	 */
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Permission strings handed to players at join; tests that leave out OWN or OTHER expect the
	 * NoPermission message.
	 */
	static final String OWN = "multipageenderchest.command.own", OTHER = "multipageenderchest.command.other", PAGE1 = "multipageenderchest.page.1";
	/**
	 * Opened by the first start and kept for the rest of the run, so every test reads the same
	 * database as the plug-in.
	 */
	static Connection conn;
	/**
	 * JUnit gives each test a new directory, so each start finds no earlier config.yml and edits
	 * made by restartWith stay within one test.
	 */
	@TempDir
	Path folder;

	@BeforeAll
	static void captureOutput() throws Exception {
		// Player messages, broadcasts and console replies are all printed to System.out by the
		// server classes; UTF-8 keeps the § colour codes intact for comparison.
		System.setOut(new PrintStream(out, true, "UTF-8"));
	}

	@BeforeEach
	void start() throws Exception {
		run("start " + folder);
		Main m = Main.getInstance();
		// Built from the same MySQL settings the plug-in read, so both sides see the same table.
		if(conn == null)
			conn = DriverManager.getConnection("jdbc:mysql://"+m.getString("MySQL.Host")+":"+m.config.getInt("MySQL.Port")+"/"+m.getString("MySQL.Database"), m.getString("MySQL.User"), m.getString("MySQL.Password"));
	}

	@AfterEach
	void stop() throws Exception {
		run("stop");
	}

	/**
	 * Returns only text printed while these lines ran; messages from tasks that finish later
	 * arrive after the buffer was read.
	 */
	static String run(String... lines) throws Exception {
		out.reset();
		for(String line : lines)
			Console.run(line);
		return out.toString("UTF-8");
	}

	/** Restarts the plug-in with config.yml changed by pairs of text and replacement. */
	String restartWith(String... pairs) throws Exception {
		// The plug-in's data folder is named after plugin.yml's name and sits under the folder
		// given to start.
		Path config = folder.resolve("MultipageEnderchest/config.yml");
		String text = new String(Files.readAllBytes(config), "UTF-8");
		// Each pair replaces every occurrence, in order, so the array needs an even length; for
		// example Port: 3306 becomes Port: 1.
		for(int i = 0; i < pairs.length; i += 2)
			text = text.replace(pairs[i], pairs[i+1]);
		Files.write(config, text.getBytes("UTF-8"));
		// Stop and start in one run so the returned text includes what the new start printed, such
		// as a broadcast error.
		return run("stop", "start " + folder);
	}

	static void await(Callable<Boolean> condition) throws Exception {
		// Polls up to 200 times with 50 ms sleeps, about ten seconds, then checks once more so a
		// condition that never holds fails the test.
		for(int i = 0; i < 200 && !condition.call(); i++)
			Thread.sleep(50);
		assertTrue(condition.call());
	}

	static PreparedStatement sql(String sql, Object... values) throws Exception {
		PreparedStatement ps = conn.prepareStatement(sql);
		for(int i = 0; i < values.length; i++)
			ps.setObject(i+1, values[i]);
		return ps;
	}

	static int rows(String uuid) throws Exception {
		ResultSet rs = sql("SELECT COUNT(*) FROM `multipage_enderchest` WHERE `uuid` = ?", uuid).executeQuery();
		// COUNT(*) yields exactly one row, so next always finds it.
		rs.next();
		return rs.getInt(1);
	}

	static void deleteRows(String uuid) throws Exception {
		sql("DELETE FROM `multipage_enderchest` WHERE `uuid` = ?", uuid).executeUpdate();
	}

	static void join(String name, String... permissions) throws Exception {
		// Clearing earlier rows first means a count of nine can only come from this join.
		deleteRows(name);
		// With no permissions the line ends in a space, which the console's split drops as a
		// trailing empty string.
		run("join "+name+" "+String.join(" ", permissions));
		// The page rows are written asynchronously, so the test waits for all nine instead of
		// counting at once.
		await(() -> rows(name) == 9);
	}

	static Material stored(String uuid, int page, int slot) throws Exception {
		ResultSet rs = sql("SELECT `Base64` FROM `multipage_enderchest` WHERE `uuid` = ? AND `pageIndex` = ?", uuid, page).executeQuery();
		// A missing row makes getString throw, and inside await that ends the wait at once rather
		// than being retried.
		rs.next();
		return at(Base64Inv.fromBase64(rs.getString(1), ""), slot);
	}

	static Inventory open(String name) {
		// With nothing open the top inventory has size 0, which the tests treat as closed.
		return Bukkit.getPlayer(name).getOpenInventory().getTopInventory();
	}

	static Material at(Inventory inv, int slot) {
		return inv.getItem(slot) != null ? inv.getItem(slot).getType() : null;
	}

	static String title(String key, int page) {
		// Expected titles come from the live config with %page% filled in, so the tests follow
		// whatever wording the config uses.
		return Main.getInstance().getString("Settings."+key).replace("%page%", page+"");
	}

	@Test
	void enableWritesConfigCreatesTableAndSetsExecutors() throws Exception {
		assertTrue(Files.exists(folder.resolve("MultipageEnderchest/config.yml")));
		// Dropping the table and restarting proves enable creates it again; the SELECT below
		// throws if it does not exist.
		conn.createStatement().executeUpdate("DROP TABLE `multipage_enderchest`");
		run("stop", "start " + folder);
		conn.createStatement().executeQuery("SELECT * FROM `multipage_enderchest`");
		assertTrue(Main.getInstance().getCommand("enderchest").getExecutor() instanceof EnderchestCommand);
		assertTrue(Main.getInstance().getCommand("multipageenderchest").getExecutor() instanceof MultipageCommand);
	}

	@Test
	void enableWithoutDatabaseBroadcastsItsError() throws Exception {
		// With the port set to 1 the connection fails and the broadcast error must appear in the
		// restart's output; the next line shows commands are still registered.
		assertTrue(restartWith("Port: 3306", "Port: 1").contains("AN ERROR OCCOURRED WHILE CONNECTING TO MYSQL!"));
		assertTrue(Main.getInstance().getCommand("enderchest").getExecutor() instanceof EnderchestCommand);
	}

	@Test
	void joinCreatesNinePagesOnce() throws Exception {
		join("Joiner");
		// A second join of the same name raises the join event again, which must not add pages.
		run("join Joiner");
		// Bukkit.async runs one task at a time in order, so waiting for an empty task lets
		// everything the second join queued finish first.
		Bukkit.async.submit(() -> {}).get(10, TimeUnit.SECONDS);
		assertEquals(9, rows("Joiner"));
		// Page buttons sit in slots 45 to 53, slot 44 plus p for page p, and the current page's
		// button is an eye of ender, so page 9 holds it at slot 53.
		assertEquals(Material.EYE_OF_ENDER, stored("Joiner", 9, 53));
	}

	@Test
	void enderchestOpensPageOneAndCreatesMissingPages() throws Exception {
		join("Own", OWN);
		// With the rows gone, /enderchest must recreate all nine pages before opening page 1.
		deleteRows("Own");
		run("Own /enderchest");
		await(() -> open("Own").getName().equals(title("PageNameSelf", 1)));
		assertEquals(9, rows("Own"));
		run("join Guest");
		// A player without OWN is refused.
		assertTrue(run("Guest /enderchest").contains(Main.getInstance().getMessage("NoPermission")));
	}

	@Test
	void rightClickOnEnderChestOpensPageOne() throws Exception {
		join("Clicker");
		// Right-clicking any other block prints nothing and opens no inventory.
		assertEquals("", run("Clicker rightclick stone"));
		assertEquals(0, open("Clicker").getSize());
		// The ender chest click is cancelled, and page 1 is already open when the line returns.
		assertTrue(run("Clicker rightclick ender_chest").contains("(cancelled)"));
		assertEquals(title("PageNameSelf", 1), open("Clicker").getName());
	}

	@Test
	void pageButtonsSaveThePageAndOpenTheirPage() throws Exception {
		join("Switcher", OWN, PAGE1);
		// put raises a click first and places the item only if that click is not cancelled.
		run("Switcher /enderchest", "Switcher put 0 diamond 5");
		// Slot 47 is the page 3 button; the click is cancelled so the button stays in place.
		assertTrue(run("Switcher click 47").contains("(cancelled)"));
		assertEquals(title("PageNameSelf", 3), open("Switcher").getName());
		assertEquals(Material.EYE_OF_ENDER, at(open("Switcher"), 47));
		// Buttons of other pages carry the PageItem title for their page, here page 2 at slot 46.
		assertEquals(title("PageItem", 2), open("Switcher").getItem(46).getItemMeta().getDisplayName());
		// Leaving page 1 saves it asynchronously, so the diamond must reach the stored row.
		await(() -> stored("Switcher", 1, 0) == Material.DIAMOND);
		run("Switcher click 45");
		assertEquals(Material.DIAMOND, at(open("Switcher"), 0));
	}

	@Test
	void pagesWithoutPermissionAreLocked() throws Exception {
		join("Locked", OWN, PAGE1);
		// Pages beyond the player's permissions are stored as glass panes already at join.
		assertEquals(Material.STAINED_GLASS_PANE, stored("Locked", 2, 0));
		run("Locked /enderchest", "Locked click 46");
		// Checking slots 0 and 44 covers both ends of the locked storage area.
		await(() -> at(open("Locked"), 0) == Material.STAINED_GLASS_PANE && at(open("Locked"), 44) == Material.STAINED_GLASS_PANE);
		assertEquals(Main.getInstance().getString("Settings.LockItems.Page2.Name"), open("Locked").getItem(0).getItemMeta().getDisplayName());
		// Clicks on lock panes are cancelled.
		assertTrue(run("Locked click 0").contains("(cancelled)"));
		// grant adds the permission without a join event; leaving to page 1 and back reloads page
		// 2, now unlocked and empty.
		run("grant Locked multipageenderchest.page.2", "Locked click 45", "Locked click 46");
		await(() -> at(open("Locked"), 0) == null);
		run("Locked put 0 dirt 1", "Locked close");
		// Closing the page saves it, so the dirt must reach row 2.
		await(() -> stored("Locked", 2, 0) == Material.DIRT);
	}

	@Test
	void closedPageComesBackAfterRestart() throws Exception {
		join("Saver", OWN, PAGE1);
		CountDownLatch hold = new CountDownLatch(1);
		// Holds the single async thread, so any save queued by the close below cannot run while
		// the chest is reopened.
		Bukkit.async.submit(() -> hold.await(10, TimeUnit.SECONDS));
		run("Saver /enderchest", "Saver put 0 diamond 5", "Saver close", "Saver /enderchest");
		// The diamond must show even though the close's save has not run yet.
		assertEquals(Material.DIAMOND, at(open("Saver"), 0));
		hold.countDown();
		run("Saver close");
		await(() -> stored("Saver", 1, 0) == Material.DIAMOND);
		// A full restart then proves the saved page is read back from the database.
		run("stop", "start " + folder, "Saver /enderchest");
		assertEquals(Material.DIAMOND, at(open("Saver"), 0));
	}

	@Test
	void enderchestWithNameOpensThatPlayersPages() throws Exception {
		join("Owner", OWN, PAGE1);
		join("Viewer", OTHER);
		// Viewer holds OTHER, so naming Owner opens Owner's pages under the PageNameOther title.
		run("Viewer /enderchest Owner", "Viewer put 0 diamond 5");
		assertEquals(title("PageNameOther", 1), open("Viewer").getName());
		run("Viewer close");
		await(() -> stored("Owner", 1, 0) == Material.DIAMOND);
		// Viewer opens and leaves page 1 while Owner still has it open; the dirt Owner placed must
		// be what is stored after Owner closes.
		run("Owner /enderchest", "Owner put 1 dirt 1", "Viewer /enderchest Owner", "Viewer click 47", "Owner close");
		await(() -> stored("Owner", 1, 1) == Material.DIRT);
		// An unknown name gives NotExists with %name% filled in.
		assertTrue(run("Viewer /enderchest Nobody").contains(Main.getInstance().getMessage("NotExists").replace("%name%", "Nobody")));
		// Naming oneself opens one's own chest with the self title.
		run("Viewer /enderchest Viewer");
		assertEquals(title("PageNameSelf", 1), open("Viewer").getName());
		run("join Stranger");
		assertTrue(run("Stranger /enderchest Owner").contains(Main.getInstance().getMessage("NoPermission")));
	}

	@Test
	void multipageenderchestAnswersNameAndVersion() throws Exception {
		run("join Asker");
		// The stub player prints its name in brackets, then come the prefix and plugin.yml's name
		// and version.
		assertTrue(run("Asker /multipageenderchest").contains("[Asker] "+Main.getInstance().prefix+"MultipageEnderchest v1.0"));
	}

	@Test
	void consoleCommandsAreRefused() throws Exception {
		assertTrue(run("/enderchest").contains("[console] §cThis command can only be used by players!"));
	}

	@Test
	void disablingClosesAndSavesOpenPages() throws Exception {
		join("Closer", OWN, PAGE1);
		join("Peeker", OTHER);
		join("Peeked", PAGE1);
		// An own chest and another player's chest are both open with unsaved items when the
		// plug-in stops.
		run("Closer /enderchest", "Closer put 0 diamond 5", "Peeker /enderchest Peeked", "Peeker put 0 dirt 1", "stop");
		await(() -> stored("Closer", 1, 0) == Material.DIAMOND && stored("Peeked", 1, 0) == Material.DIRT);
		// A total size of 0 means neither player still has a page open.
		assertEquals(0, open("Closer").getSize() + open("Peeker").getSize());
	}

	@Test
	void uuidModeKeysRowsByTheProfileApisId() throws Exception {
		HttpServer api = ProfileApi.start(0);
		// The test server's bound port replaces the configured https API address, so profile
		// lookups reach it.
		restartWith("UseUUIDs: false", "UseUUIDs: true", "https://api.mojang.com", "http://127.0.0.1:"+api.getAddress().getPort());
		// The rows must be keyed by the name-based UUID Java builds from OfflinePlayer: plus the
		// name, hyphens removed.
		String id = UUID.nameUUIDFromBytes("OfflinePlayer:Uuider".getBytes("UTF-8")).toString().replace("-", "");
		deleteRows(id);
		run("join Uuider "+OWN);
		await(() -> rows(id) == 9);
		run("Uuider /enderchest");
		assertEquals(title("PageNameSelf", 1), open("Uuider").getName());
		// The test expects null when the profile API has no match, here for the name ab.
		assertNull(UUIDFetcher.getUUID(new OfflinePlayer("ab")));
		api.stop(0);
	}
}
