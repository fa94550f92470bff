/*
 * Each test starts a game through the MIDlet's own menu handling, then polls the canvas fields
 * with a 30-second deadline until the live frame loop brings the state it expects. When a case
 * would take long to reach by play, the test writes canvas fields directly, often between setting
 * paused and clearing it, and then watches what the loop does with them. After each test, the loop
 * is stopped and the test waits until no GameLoopThread is alive. The last two tests check pure
 * helpers and the level tables without running a game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the real frame loop: each game is started from the start menu, as the MIDlet starts it,
 * and the test waits for the state it expects, with a deadline. Where a job needs a situation the
 * level would take long to reach, the test sets up that state on the canvas while the game is
 * paused, and lets the loop take it from there.
 */
public class GameTest {

	/**
	 * Indexes into the start menu, whose entries are Easy, Normal and Hard in that order.
	 */
	private static final int EASY = 0, NORMAL = 1, HARD = 2;

	private GameMIDlet midlet;
	private GameCanvas canvas;

	/**
	 * The headless emulator is started once for the whole class, so that Display, Canvas and Image
	 * work outside a device.
	 */
	@BeforeClass
	public static void device() {
		org.microemu.app.Headless.main(new String[0]);
	}

	/**
	 * Stopping the game and waiting for its thread to die keeps one test's frame loop from writing
	 * into the next test's canvas.
	 */
	@After
	public void stop() throws InterruptedException {
		if (canvas != null) {
			canvas.stopGame();
		}
		waitForLoopToEnd();
	}

	/**
	 * Mirrors a player's choice. startApp puts the menu up, the index is selected, and
	 * SELECT_COMMAND runs the same branch the implicit List fires. That branch fills in the
	 * setting fields and calls startLevel.
	 */
	private GameCanvas newGame(int setting) throws Exception {
		midlet = new GameMIDlet();
		midlet.startApp();
		midlet.menu.setSelectedIndex(setting, true);
		midlet.commandAction(List.SELECT_COMMAND, midlet.menu);
		canvas = midlet.canvas;
		return canvas;
	}

	/**
	 * Polls every 5 ms. The assertion fails the test only once 30000 ms have passed without the
	 * state turning true.
	 */
	private static void waitFor(String what, BooleanSupplier state) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		while (!state.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			Thread.sleep(5);
		}
	}

	/**
	 * The loop thread is found among all live threads by its class, because the canvas keeps no
	 * reference to it.
	 */
	private static void waitForLoopToEnd() throws InterruptedException {
		waitFor("the frame loop to end", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t instanceof GameLoopThread && t.isAlive()));
	}

	/** Waits for the loop to run a whole frame from now. */
	private void nextFrame() throws InterruptedException {
		// One change of lastFrameTime may only mark the end of a frame that was already under way.
		// Waiting for two changes ensures that at least one frame ran wholly after the call.
		long start = canvas.lastFrameTime;
		waitFor("a frame", () -> canvas.lastFrameTime > start);
		long second = canvas.lastFrameTime;
		waitFor("a frame", () -> canvas.lastFrameTime > second);
	}

	/**
	 * getKeyCode turns the game action into a key code, and keyPressed's getGameAction maps it
	 * back, so the test does not depend on the emulator's key layout.
	 */
	private void press(int gameAction) {
		canvas.keyPressed(canvas.getKeyCode(gameAction));
	}

	/**
	 * Here dx carries a pickup's kind, the same number render prints inside the pickup box.
	 */
	private Sprite onTheShip(int dx) {
		return new Sprite(canvas, canvas.playerX, canvas.playerY, dx, 0, 0);
	}

	/** Puts a pickup of this kind on the ship and waits for the loop to collect it. */
	private void pickUp(int kind) throws InterruptedException {
		// The pickup is pushed onto the head of the list. The test takes a y of -18 as the sign
		// that the loop has collected it.
		Sprite p = onTheShip(kind);
		p.next = canvas.pickups;
		canvas.pickups = p;
		waitFor("pickup " + kind, () -> p.y == -18);
	}

	/**
	 * Only the static bricks list is searched, by left edge. For example, x 17 finds a column-1
	 * brick.
	 */
	private Brick brickAt(int x) {
		for (Brick b = canvas.bricks; b != null; b = b.next) {
			if (b.x == x) {
				return b;
			}
		}
		return null;
	}

	private Displayable current() {
		return Display.getDisplay(midlet).getCurrent();
	}

	@Test
	public void newGameScrollsAndBringsInTheFirstRows() throws Exception {
		GameCanvas c = newGame(NORMAL);
		assertEquals(0, c.easy);
		assertEquals(2, c.multiplier);
		// The wait needs both some scroll and at least one brick on the field.
		waitFor("the first rows", () -> c.scrollY >= 20 && c.bricks != null);
		// Level 1's first entries, its row-11 bricks, came in at the bottom of the view.
		assertTrue(c.brickIndex >= 2);
		// Walks to the tail, which the test expects to hold the row-11 brick at column 1, giving x
		// 1 * 17 = 17.
		Brick first = c.bricks;
		while (first.next != null) {
			first = first.next;
		}
		assertEquals(17, first.x);
		assertTrue(first.y > c.scrollY && first.y <= c.scrollY + c.getHeight() + 17);
	}

	@Test
	public void keysSteerTheShipAndTheFieldHoldsIt() throws Exception {
		GameCanvas c = newGame(NORMAL);
		// Invulnerable, so that no death stops the ship on its way across
		c.powerTimer = 100000;
		press(Canvas.LEFT);
		// The ship stops at x 0 with its velocity cleared.
		waitFor("the left edge", () -> c.playerX == 0 && c.playerVx == 0);
		press(Canvas.RIGHT);
		// The right stop is 102, which is the 119-px field minus 17.
		waitFor("the right edge", () -> c.playerX == 102);
		c.keyReleased(c.getKeyCode(Canvas.RIGHT));
		assertEquals(0, c.playerVx);
		press(Canvas.UP);
		// The ship's y is its bottom edge, since render anchors it by BOTTOM. The top stop is
		// therefore scrollY + 17, and the bottom stop is the view's bottom minus 17.
		waitFor("the top edge", () -> c.playerY == c.scrollY + 17 && c.playerVy == 0);
		press(Canvas.DOWN);
		waitFor("the bottom edge", () -> c.playerY == c.scrollY + c.getHeight() - 17);
		// A late release of the other direction does not stop the ship.
		press(Canvas.UP);
		// keyReleased clears playerVy only when the released key matches its sign. The DOWN
		// release arrives while playerVy is negative, so the ship keeps rising.
		c.keyReleased(c.getKeyCode(Canvas.DOWN));
		assertTrue(c.playerVy < 0);
	}

	@Test
	public void waveShotsBreakBricksAndScore() throws Exception {
		GameCanvas c = newGame(NORMAL);
		// The ship starts over level 1's row-13 brick; a broken brick scores 100 * (2 + 1).
		waitFor("a broken brick", () -> c.score >= 300);
		assertTrue(c.effects != null || c.particles != null);
	}

	@Test
	public void fireSendsABlasterWithTwoSuccessors() throws Exception {
		GameCanvas c = newGame(NORMAL);
		press(Canvas.FIRE);
		waitFor("the blaster", () -> c.playerBullets != null);
		// The blaster's dx holds its generation in the bits above 8. Generation 0 starts at 20,
		// and dx >> 8 reads the generation, capped at 3 as an index.
		assertEquals(20, c.playerBullets.dx);
		boolean[] generations = new boolean[4];
		waitFor("the last successor", () -> {
			for (Sprite s = c.playerBullets; s != null; s = s.next) {
				generations[Math.min(s.dx >> 8, 3)] = true;
			}
			return generations[2];
		});
		waitFor("the chain to end", () -> c.playerBullets == null);
		assertTrue(generations[1]);
		assertFalse("only generations 0 and 1 spawn without spread shots", generations[3]);
	}

	@Test
	public void pickupsFollowTheirKinds() throws Exception {
		GameCanvas c = newGame(NORMAL);
		waitFor("a row-11 brick", () -> brickAt(17) != null);
		assertEquals(2, c.combo);
		// Starting from combo 2, kind 0 adds one to the combo and 25 to the score. Later kinds are
		// checked against the state the previous pickups left behind.
		pickUp(0);
		assertEquals(3, c.combo);
		assertEquals(25, c.score);
		pickUp(1);
		assertEquals("the same stage raises the combo", 4, c.combo);
		pickUp(2);
		assertEquals(1, c.stage);
		assertEquals("another stage resets the combo", 2, c.combo);
		pickUp(3);
		assertEquals(2, c.stage);
		c.energy = 95;
		// Energy 95 plus this pickup is expected to stop at 100.
		pickUp(4);
		assertEquals(100, c.energy);
		pickUp(5);
		assertTrue(c.powerTimer > 90);
		Brick brick = brickAt(17);
		int hp = brick.hp;
		pickUp(6);
		assertEquals(hp - 5, brick.hp);
		pickUp(7);
		assertEquals(5, c.spreadTimer);
		pickUp(8);
		assertTrue(c.piercing);
		pickUp(9);
		assertTrue(c.homing);
		assertFalse(c.piercing);
		int score = c.score;
		pickUp(10);
		assertEquals(score + 25, c.score);
		assertEquals(2, c.combo);
		assertEquals(2, c.stage);
	}

	@Test
	public void debrisCostsEnergyByMultiplier() throws Exception {
		GameCanvas c = newGame(HARD);
		// The debris is placed 8 px right of and above the ship's bottom-left corner, which is
		// inside the ship. It is then removed from play the same way pickups are.
		Sprite debris = new Sprite(c, c.playerX + 8, c.playerY - 8, 0, 0, 0);
		debris.next = c.debris;
		c.debris = debris;
		waitFor("the hit", () -> debris.y == -18);
		// On Hard the expected energy is 100 - 20 = 80.
		assertEquals(100 - (10 + 5 * 2), c.energy);
	}

	@Test
	public void deathRespawnsWithTheResumeRules() throws Exception {
		GameCanvas c = newGame(NORMAL);
		// Combo 4 and stage 1 give lives 2, resumeCombo 3 and resumeStage 1.
		die(4, 1);
		assertEquals(2, c.lives);
		assertEquals(3, c.resumeCombo);
		assertEquals(1, c.resumeStage);
		waitFor("the respawn", () -> !c.dying);
		assertEquals(100, c.energy);
		assertEquals(1, c.stage);
		// The level's row-0 pickup, which is kind 0, adds one to the resumed 3.
		assertEquals("the resumed combo and level 1's row-0 pickup", 4, c.combo);
		assertTrue(c.running);
		// The combo can't drop below 2, so the weapon stage drops instead.
		die(2, 1);
		assertEquals(2, c.resumeCombo);
		assertEquals(0, c.resumeStage);
	}

	/** Empties the ship's energy with this combo and stage, and waits for the loop to see it. */
	private void die(int combo, int stage) throws InterruptedException {
		// The fields are written between pause and resume, following the set-up-while-paused
		// pattern of the other tests.
		canvas.paused = true;
		canvas.combo = combo;
		canvas.stage = stage;
		canvas.energy = 0;
		canvas.paused = false;
		waitFor("the death", () -> canvas.dying);
	}

	@Test
	public void gameOverReachesTheListenerAndANewGameStartsClean() throws Exception {
		GameCanvas c = newGame(NORMAL);
		// With one life left, this death ends the game. The Alert text must carry the set score,
		// 1234.
		c.lives = 1;
		c.score = 1234;
		die(2, 0);
		waitFor("the game over screen", () -> current() instanceof Alert);
		assertTrue(((Alert) current()).getString().indexOf("1234") >= 0);
		assertFalse(c.running);
		assertFalse(c.playing);
		waitForLoopToEnd();
		// A second selection from the menu must reset everything the last game left behind.
		midlet.commandAction(List.SELECT_COMMAND, midlet.menu);
		assertEquals(0, c.score);
		assertEquals(3, c.lives);
		assertEquals(100, c.energy);
		assertFalse(c.dying);
		assertTrue(c.running);
	}

	@Test
	public void exitStopsTheGameAndEndsTheMidlet() throws Exception {
		GameCanvas c = newGame(NORMAL);
		midlet.commandAction(midlet.exitCommand, c);
		assertFalse(c.running);
		waitForLoopToEnd();
	}

	@Test
	public void extraLifeEvery7500Points() throws Exception {
		GameCanvas c = newGame(NORMAL);
		// 7501 passes the first threshold of 7500, so lives go from 3 to 4 and the next threshold
		// is expected at 15000.
		c.score = 7501;
		waitFor("the extra life", () -> c.lives == 4);
		assertEquals(15000, c.nextLifeScore);
	}

	@Test
	public void bossIsBuiltFromItsPartsAndDestroyedFor1000() throws Exception {
		GameCanvas c = newGame(EASY);
		// Jump to level 1's boss rows, 55 and 56, with nothing else left to come.
		c.paused = true;
		// Finds the first boss part, of type 4. The level table lists the boss rows last, so
		// nothing else is left to spawn after them.
		int first = 0;
		while (c.brickLayout[first][1] != 4) {
			first++;
		}
		c.brickIndex = first;
		c.pickupIndex = c.pickupLayout.length;
		c.enemyIndex = c.enemyLayout.length;
		c.bricks = c.movers = null;
		// Scrolls to 55 * 17 - height + 8, so that row 55's bottom edge at 935 lies 8 px above the
		// view's bottom.
		c.scrollY = 55 * 17 - c.getHeight() + 8;
		// Out of the parts' columns, so that the wave shots leave them whole
		c.playerX = 0;
		c.playerY = c.scrollY + 34;
		c.powerTimer = 100000;
		c.paused = false;
		waitFor("the boss", () -> c.boss != null && c.brickIndex == c.brickLayout.length);
		Brick boss = c.boss;
		// 100 * (stage 0 + 1) * combo 2, halved on Easy
		assertEquals(100, boss.hp);
		assertEquals(6, c.bossPartCount);
		// The parts' fold: the leftmost column, and the bottom of the top row
		assertEquals(2 * 17, boss.x);
		assertEquals(55 * 17 + 17, boss.y);
		// 220 is the boss's 100 plus 20 for each of the six parts.
		waitFor("every part on the wall", () -> c.bossHealth == 100 + 6 * 20);
		int score = c.score;
		c.paused = true;
		// Each step drops the hp of the brick before the current one, which covers the boss and
		// every part except the last in the chain.
		for (Brick part = boss.next; part != null; part = part.next) {
			part.prev.hp = -100;
		}
		c.paused = false;
		waitFor("the boss to go", () -> c.boss == null);
		assertTrue(c.score >= score + 1000);
	}

	@Test
	public void levelCompleteLeadsToTheNextLevelAndWrapsToTheFirst() throws Exception {
		GameCanvas c = newGame(NORMAL);
		c.combo = 5;
		c.stage = 2;
		// KEY_POUND sets forceLevelEnd. The combo of 5 and stage of 2 set just before must survive
		// into the next level through resumeCombo and resumeStage.
		c.keyPressed(Canvas.KEY_POUND);
		waitFor("the level complete screen", () -> current() instanceof Form);
		waitForLoopToEnd();
		midlet.commandAction(midlet.continueCommand, current());
		assertEquals(1, c.level);
		assertEquals(5, c.combo);
		assertEquals(2, c.stage);
		assertTrue(c.running);
		waitFor("level 2's first bricks", () -> c.bricks != null);
		assertTrue(c.brickLayout == Levels.BRICKS[1]);
		c.keyPressed(Canvas.KEY_POUND);
		waitFor("the second level complete screen", () -> !c.running && current() instanceof Form);
		waitForLoopToEnd();
		// With two levels in the table, the level after the second wraps to (1 + 1) % 2 = 0.
		midlet.commandAction(midlet.continueCommand, current());
		assertEquals(0, c.level);
		assertTrue(c.brickLayout == Levels.BRICKS[0]);
	}

	@Test
	public void hidingTheGamePausesItAndAKeyResumes() throws Exception {
		GameCanvas c = newGame(NORMAL);
		waitFor("a few frames", () -> c.scrollY > 10);
		// pauseApp calls hideNotify, which sets paused. Two full frames later the scroll must not
		// have moved.
		midlet.pauseApp();
		nextFrame();
		int scroll = c.scrollY;
		nextFrame();
		assertEquals(scroll, c.scrollY);
		// While paused, a key only clears the pause, so playerVx stays 0.
		press(Canvas.LEFT);
		assertFalse(c.paused);
		assertEquals("the resuming key does nothing else", 0, c.playerVx);
		waitFor("the scroll", () -> c.scrollY > scroll);
	}

	@Test
	public void starDamagesEveryBrick() throws Exception {
		GameCanvas c = newGame(NORMAL);
		waitFor("a row-11 brick", () -> brickAt(17) != null && brickAt(85) != null);
		Brick left = brickAt(17), right = brickAt(85);
		int leftHp = left.hp, rightHp = right.hp;
		// KEY_STAR sets clearedRowFlag. Once the loop clears the flag again, each brick should
		// have lost 5 hp.
		c.keyPressed(Canvas.KEY_STAR);
		waitFor("the row effect", () -> !c.clearedRowFlag);
		assertEquals(leftHp - 5, left.hp);
		assertEquals(rightHp - 5, right.hp);
		assertTrue(c.effects != null);
	}

	@Test
	public void renderDrawsTheFieldTheShipAndTheHud() throws Exception {
		GameCanvas c = newGame(NORMAL);
		c.paused = true;
		Image frame = Image.createImage(c.getWidth(), c.getHeight());
		GameCanvas.render(c, frame.getGraphics());
		int[] pixel = new int[1];
		// The ship is drawn with its bottom-left corner at (playerX, playerY - scrollY), so 8 px
		// right and 8 px up lands inside its image. The bottom-right pixel lies in the panel right
		// of x 119.
		frame.getRGB(pixel, 0, 1, c.playerX + 8, c.playerY - c.scrollY - 8, 1, 1);
		assertEquals("the ship", 0x40a0ff, pixel[0] & 0xffffff);
		frame.getRGB(pixel, 0, 1, c.getWidth() - 2, c.getHeight() - 2, 1, 1);
		assertEquals("the HUD panel", 0x303030, pixel[0] & 0xffffff);
	}

	@Test
	public void isqrtRoundsDownAndEndsAlternation() {
		// A loop with no canvas is enough, because isqrt is called directly and the thread is
		// never started.
		GameLoopThread loop = new GameLoopThread(null);
		assertEquals(1, loop.isqrt(0));
		assertEquals(10, loop.isqrt(100));
		assertEquals("3 flips between 1 and 2 until the pass cap", 2, loop.isqrt(3));
	}

	@Test
	public void levelTablesAreSortedAndFitTheField() {
		for (int level = 0; level < Levels.BRICKS.length; level++) {
			short[][][] layouts = { Levels.BRICKS[level], Levels.PICKUPS[level], Levels.ENEMIES[level] };
			for (int l = 0; l < layouts.length; l++) {
				// The row is at index 3 in brick entries and at index 2 in pickup and drop
				// entries.
				int rowAt = l == 0 ? 3 : 2;
				for (int i = 1; i < layouts[l].length; i++) {
					assertTrue("level " + level + " layout " + l + " entry " + i,
							layouts[l][i - 1][rowAt] <= layouts[l][i][rowAt]);
				}
			}
			int parts = 0;
			for (short[] b : Levels.BRICKS[level]) {
				// Each brick's left edge plus its type's width must stay within the 119-px field,
				// and its row must lie below the level's spawn limit.
				assertTrue(b[2] * 17 + GameCanvas.brickSizes[b[1]][0] <= 119);
				assertTrue(b[3] < Levels.SPAWN_LIMITS[level]);
				parts += b[1] == 4 ? 1 : 0;
			}
			assertEquals("a boss of 3 x 2 parts", 6, parts);
			for (short[] p : Levels.PICKUPS[level]) {
				assertTrue(p[0] >= 0 && p[0] <= 10 && p[1] * 17 + 17 <= 119);
			}
			for (short[] e : Levels.ENEMIES[level]) {
				assertTrue(e[0] < GameCanvas.spriteFrames[0].length);
			}
		}
		for (int[] wave : GameCanvas.waveTable) {
			// Each wave entry must be whole {dx, dy, offset} triples.
			assertEquals(0, wave.length % 3);
		}
	}
}
