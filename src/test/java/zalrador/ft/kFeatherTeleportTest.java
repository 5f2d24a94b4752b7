/*
 * Drives the kFeatherTeleport plug-in through the Server's console lines and checks what it prints
 * and where players end up. Each test writes server.properties through settings, then start builds
 * a fresh Server, loads the plug-in and lays the two STONE blocks. Any later settings call is
 * followed by kftrc before the test relies on it. Everything printed goes into the buffer out, and
 * run clears it before each batch so every assertion sees only that batch's output.
 */
package zalrador.ft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.After;
import org.junit.Test;

/**
 * Runs the plug-in as the stand-in server loads it, with the console lines a person types. The
 * world has a floor block under the start at 0.5 65 0.5 and a block at 0 66 5, 5 blocks ahead.
 */
public class kFeatherTeleportTest {
	/**
	 * Prefix of messages sent to players: a WHITE bracket, the GREEN name, a WHITE bracket and a
	 * space, written with the same § colour codes that ChatColor prints.
	 */
	static final String HEADER = "\u00a7f[\u00a7akFeatherTeleport\u00a7f] ";
	/**
	 * Collects everything printed once start redirects System.out: console replies, players'
	 * messages prefixed with their name in brackets, and the plug-in's log lines.
	 */
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Taken when the test object is built, before start redirects System.out, so restoreOut can
	 * put the real stream back after each test.
	 */
	final PrintStream stdout = System.out;
	Server server;

	@After
	public void restoreOut() {
		System.setOut(stdout);
	}

	/** Writes server.properties with no cooldown unless one is given. */
	void settings(String... properties) throws Exception {
		// The zero cooldown comes first so that quick clicks in a row are not skipped; a
		// kft-cooldown-time given in properties lands later in the file and, as the cooldown test
		// relies on, is the one that counts.
		ArrayList<String> lines = new ArrayList<String>(Arrays.asList("kft-cooldown-time=0"));
		lines.addAll(Arrays.asList(properties));
		// Overwrites the whole file in the working directory, so each call replaces every earlier
		// property rather than adding to it.
		Files.write(Paths.get("server.properties"), lines);
	}

	/** Starts the server with those settings and returns what it printed. */
	String start(String... properties) throws Exception {
		settings(properties);
		// Must come before load so the plug-in's enable log line, which the Minecraft logger's
		// handler prints to System.out, lands in out.
		System.setOut(new PrintStream(out, true));
		server = new Server();
		server.load();
		server.console("block 0 64 0 STONE");
		server.console("block 0 66 5 STONE");
		return out.toString();
	}

	String run(String... lines) throws Exception {
		// Only the buffer is cleared, so the returned text holds just what these lines printed;
		// the enable log is only available from start's return value.
		out.reset();
		for (String line : lines) {
			server.console(line);
		}
		return out.toString();
	}

	/**
	 * Cuts a show line before ", hand": "ann at 0.5 67.0 5.5, hand AIR x0, inventory []" gives
	 * "ann at 0.5 67.0 5.5". An unknown name makes console throw before the cut.
	 */
	String at(String name) throws Exception {
		String show = run("show " + name);
		return show.substring(0, show.indexOf(", hand"));
	}

	@Test
	public void enableUsesServerProperties() throws Exception {
		// 280 is STICK's numeric id, so the feather material is accepted by id as well as by name,
		// as BED shows.
		String log = start("kft-feather-material=280", "kft-back-material=BED", "kft-consume-feathers=2");
		assertTrue(log, log.contains("[kFeatherTeleport] finished loading (v1.0) [featherMaterial: STICK (right click), "
				+ "backMaterial: BED (left click), consumeFeathers: 2]"));
		// On join ann receives both configured items; hold then puts 3 STICK in her hand, and one
		// right click onto the block at 0 66 5 costs 2, leaving STICK x1.
		String out = run("join ann kft.teleport.rights", "hold ann STICK 3", "right ann", "show ann");
		assertTrue(out, out.contains("received a STICK!") && out.contains("received a BED!"));
		assertTrue(out, out.contains("ann at 0.5 67.0 5.5, hand STICK x1"));
	}

	@Test
	public void reloadFromConsoleOrWithRight() throws Exception {
		start();
		run("join bob");
		// Without kft.reload.config, and before permission errors are reported, bob's kftrc prints
		// nothing at all.
		assertEquals("", run("as bob kftrc"));
		// The console may reload without any permission; this reload also turns on reporting of
		// permission errors.
		settings("kft-report-permissionErrors=true", "kft-feather-material=STICK");
		assertTrue(run("kftrc").startsWith("[kFeatherTeleport] reloaded configuration [featherMaterial: STICK"));
		// BED is written but not yet loaded; bob's refusal is now reported because the earlier
		// reload switched reporting on.
		settings("kft-feather-material=BED");
		assertEquals("[bob] " + HEADER + "you do not have the necessary rights!\n", run("as bob kftrc"));
		// ann still receives STICK, the material from the last reload, because BED only takes
		// effect after her own kftrc below.
		assertTrue(run("join ann kft.teleport.rights kft.reload.config").contains("received a STICK!"));
		assertTrue(run("as ann kftrc").contains("[ann] " + HEADER + "reloaded configuration [featherMaterial: BED"));
	}

	@Test
	public void itemsOnJoinAndRespawn() throws Exception {
		start();
		// Only the player with kft.teleport.rights gets a FEATHER; bob gets nothing.
		String expected = "[ann] " + HEADER + "You have just received a FEATHER!\n"
				+ "ann at 0.5 65.0 0.5, hand FEATHER x1, inventory [FEATHER x1]\n"
				+ "bob at 0.5 65.0 0.5, hand AIR x0, inventory []\n";
		assertEquals(expected, run("join ann kft.teleport.rights", "join bob", "show ann", "show bob"));
		// respawn empties the inventory before the event, so seeing exactly one FEATHER again
		// shows the plug-in gives it anew rather than stacking a second.
		assertEquals(expected, run("respawn ann", "respawn bob", "show ann", "show bob"));
	}

	@Test
	public void featherTeleportLandsOnTopOfTheTarget() throws Exception {
		start("kft-consume-feathers=2");
		// Yaw 5 and pitch 5 tilt the sight line, yet where it reaches z 5 it is still at x about
		// 0.1 and y about 66.2, so it meets the same block 0 66 5; the landing keeps that facing.
		run("join ann kft.teleport.rights", "move ann 0.5 65 0.5 5 5", "hold ann FEATHER 2");
		PlayerInteractEvent click = server.click("ann", false);
		assertTrue(click.isCancelled());
		Location l = click.getPlayer().getLocation();
		assertEquals("0.5 67.0 5.5 5.0 5.0", l.getX() + " " + l.getY() + " " + l.getZ() + " " + l.getYaw() + " " + l.getPitch());
		// Both held feathers are consumed; an empty hand shows as AIR x0.
		assertTrue(run("show ann").contains("hand AIR x0"));
		// The back click needs the item in hand too, so one FEATHER is held again before it.
		run("hold ann FEATHER 1", "left ann");
		assertEquals("ann at 0.5 65.0 0.5", at("ann"));
	}

	@Test
	public void backWalksThroughTheDeparturePoints() throws Exception {
		start();
		// From the first landing at 0.5 67 5.5 the eye at 68.62 looks along z and meets the block
		// at 0 68 10 after 4.5 blocks, so the second right click lands on top of it at 69.
		run("block 0 68 10 STONE", "join ann kft.teleport.rights", "right ann", "right ann");
		assertEquals("ann at 0.5 69.0 10.5", at("ann"));
		// Each left click returns to the previous departure point, newest first: 5.5 at height 67,
		// then the start.
		run("left ann");
		assertEquals("ann at 0.5 67.0 5.5", at("ann"));
		run("left ann");
		assertEquals("ann at 0.5 65.0 0.5", at("ann"));
		// With no departure point left, a further left click leaves ann where she is.
		run("left ann");
		assertEquals("ann at 0.5 65.0 0.5", at("ann"));
		// Same pattern from a new start: the floor at -3 64 -2 and the block at -3 66 3, 4.5
		// blocks ahead; the left click returns to the new departure point, so recording still
		// works after the history ran empty.
		run("block -3 64 -2 STONE", "block -3 66 3 STONE", "move ann -2.5 65 -1.5 0 0", "right ann", "left ann");
		assertEquals("ann at -2.5 65.0 -1.5", at("ann"));
	}

	@Test
	public void cooldownSkipsClicksInsideTheWindow() throws Exception {
		start("kft-cooldown-time=300");
		// The left click straight after the right click falls inside the 300 window and is
		// skipped, so ann stays on the block.
		run("join ann kft.teleport.rights", "right ann", "left ann");
		assertEquals("ann at 0.5 67.0 5.5", at("ann"));
		// After sleeping 300 ms the window has passed and the left click takes her back.
		run("wait 300", "left ann");
		assertEquals("ann at 0.5 65.0 0.5", at("ann"));
	}

	@Test
	public void rightClickOnANearIgnoredBlockIsLeftToTheGame() throws Exception {
		start();
		// The CHEST at 0 66 4 is the first non-AIR block in sight, so the click is a
		// RIGHT_CLICK_BLOCK on it; the plug-in neither cancels the event nor moves ann.
		run("block 0 66 4 CHEST", "join ann kft.teleport.rights");
		assertFalse(server.click("ann", false).isCancelled());
		assertEquals("ann at 0.5 65.0 0.5", at("ann"));
		// The same CHEST one block farther, at 0 66 5, is teleported onto, so whether the click is
		// left to the game depends on how near the block is, not only on its type.
		run("block 0 66 4 AIR", "block 0 66 5 CHEST", "right ann");
		assertEquals("ann at 0.5 67.0 5.5", at("ann"));
	}

	@Test
	public void rightsDecideWhoTeleportsAndWhoPays() throws Exception {
		start("kft-report-permissionErrors=true", "kft-consume-feathers=5");
		String refused = "you do not have the rights to teleport :(";
		// Player none has no permissions and back has only kft.teleport.back; with reporting on,
		// both are refused the forward teleport with a message.
		run("join none", "hold none FEATHER 1", "join back kft.teleport.back", "hold back FEATHER 1");
		assertTrue(run("right none").contains(refused));
		assertTrue(run("right back").contains(refused));
		// back's left click prints nothing, not even a refusal.
		assertEquals("", run("left back"));
		// kft.teleport.forfree alone is enough to receive a FEATHER on join and to teleport, and
		// the cost of 5 is not taken: free still holds FEATHER x1.
		run("join free kft.teleport.forfree", "right free");
		assertEquals("free at 0.5 67.0 5.5, hand FEATHER x1, inventory [FEATHER x1]\n", run("show free"));
	}

	@Test
	public void tooFewItemsNameTheClickedMaterial() throws Exception {
		start("kft-back-material=STICK", "kft-consume-back=2", "kft-consume-feathers=2");
		// With 1 FEATHER held against a cost of 2, the right click is refused, the message names
		// the clicked material and its cost, and ann stays put.
		run("join ann kft.teleport.rights", "hold ann FEATHER 1");
		assertEquals("[ann] " + HEADER + "you don't have enough FEATHER (2) :(\n", run("right ann"));
		assertEquals("ann at 0.5 65.0 0.5", at("ann"));
		// The left click is refused the same way, naming STICK, the back material, and the back
		// cost 2.
		run("hold ann STICK 1");
		assertEquals("[ann] " + HEADER + "you don't have enough STICK (2) :(\n", run("left ann"));
	}

	@Test
	public void distanceBoundsApplyWithoutTheirPermissions() throws Exception {
		start("kft-minimum-distance=6");
		// Whatever distance the plug-in measures to this target, it lies between 4 and 6, since it
		// fails a minimum of 6 and a maximum of 4; only bob, with kft.teleport.nominimum,
		// teleports.
		run("join ann kft.teleport.rights", "join bob kft.teleport.rights kft.teleport.nominimum", "right ann", "right bob");
		assertEquals("ann at 0.5 65.0 0.5", at("ann"));
		assertEquals("bob at 0.5 67.0 5.5", at("bob"));
		settings("kft-minimum-distance=0", "kft-maximum-distance=4");
		// After the reload the minimum is 0 and the maximum 4, so ann is refused again while cid,
		// with kft.teleport.nomaximum, goes.
		run("kftrc", "join cid kft.teleport.rights kft.teleport.nomaximum", "right ann", "right cid");
		assertEquals("ann at 0.5 65.0 0.5", at("ann"));
		assertEquals("cid at 0.5 67.0 5.5", at("cid"));
	}

	@Test
	public void bedrockAtTheBottomIsRefusedUnlessSkyportIsOn() throws Exception {
		start();
		// Looking straight down from an eye at 66.62, the Server's 5-block click sees only AIR, so
		// this is an air click; without skyport the BEDROCK at y 0 is refused and ann does not
		// move.
		run("block 10 0 10 BEDROCK", "join ann kft.teleport.rights", "move ann 10.5 65 10.5 0 90", "right ann");
		assertEquals("ann at 10.5 65.0 10.5", at("ann"));
		settings("kft-skyport=true");
		run("kftrc", "right ann");
		// Landing on the bedrock, at y 1.0, shows the plug-in's sight reaches past the 5 blocks of
		// the click.
		assertEquals("ann at 10.5 1.0 10.5", at("ann"));
	}

	@Test
	public void glassIsSeenThroughUnlessSolid() throws Exception {
		start();
		// The GLASS at 0 66 3 stands between ann and the block at 0 66 5; by default the plug-in
		// looks through it and lands her at z 5.5.
		run("block 0 66 3 GLASS", "join ann kft.teleport.rights", "right ann");
		assertEquals("ann at 0.5 67.0 5.5", at("ann"));
		settings("kft-glass-solid=true");
		// move puts ann back at the start; with kft-glass-solid the glass itself is the target and
		// she lands on it, at z 3.5.
		run("kftrc", "move ann 0.5 65 0.5 0 0", "right ann");
		assertEquals("ann at 0.5 67.0 3.5", at("ann"));
	}

	@Test
	public void safeLandingInAnOpenDoorOnASlabAndOnSnow() throws Exception {
		start();
		// Each column is looked at straight down from height 72; the eye at 73.62 with a 5-block
		// click reach stops at 68.62, above every block here, so the clicks are air clicks.
		run("block 20 64 0 STONE", "block 20 66 0 WOODEN_DOOR 4", "block 22 64 0 STEP", "block 24 64 0 STONE",
				"block 24 65 0 SNOW 2", "join ann kft.teleport.rights");
		// With door data 4, ann is set at y 66, in the door's own block.
		run("move ann 20.5 72 0.5 0 90", "right ann");
		assertEquals("ann at 20.5 66.0 0.5", at("ann"));
		// With door data 0, she lands on top of the door at y 67.
		run("block 20 66 0 WOODEN_DOOR 0", "move ann 20.5 72 0.5 0 90", "right ann");
		assertEquals("ann at 20.5 67.0 0.5", at("ann"));
		// The STEP on a base of 64 gives a landing half a block up, at 64.5.
		run("move ann 22.5 72 0.5 0 90", "right ann");
		assertEquals("ann at 22.5 64.5 0.5", at("ann"));
		// The SNOW with data 2 at y 65 gives a landing a quarter block above its base, at 65.25.
		run("move ann 24.5 72 0.5 0 90", "right ann");
		assertEquals("ann at 24.5 65.25 0.5", at("ann"));
	}

	@Test
	public void backTeleportOffBlocksBackClicks() throws Exception {
		start("kft-back-teleport-off=true");
		// With back teleport off, the left click does nothing and ann stays on the block she
		// teleported to.
		run("join ann kft.teleport.rights", "right ann", "left ann");
		assertEquals("ann at 0.5 67.0 5.5", at("ann"));
	}

	@Test
	public void badSettingsFallBack() throws Exception {
		// " 3 " is still read as 3, and id 999, which no Material has, falls back to FEATHER.
		String log = start("kft-consume-feathers= 3 ", "kft-minimum-distance=abc", "kft-back-left=yes",
				"kft-feather-material=999");
		assertTrue(log, log.contains("[featherMaterial: FEATHER (right click), backMaterial: FEATHER (right click), "
				+ "consumeFeathers: 3]"));
		// After this reload, with 500 feathers and a maximum of 2001, the list ends after
		// backMaterial, with no consumeFeathers entry.
		settings("kft-consume-feathers=500", "kft-maximum-distance=2001");
		assertTrue(run("kftrc").contains("[featherMaterial: FEATHER (right click), backMaterial: FEATHER (right click)]"));
	}
}
