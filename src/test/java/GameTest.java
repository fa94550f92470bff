import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the real frame loop: each game is started from the start menu, as the MIDlet starts it,
 * and the test waits for the state it expects, with a deadline.
 */
public class GameTest {

	private GameMIDlet midlet;
	private GameCanvas canvas;

	@BeforeClass
	public static void device() {
		org.microemu.app.Headless.main(new String[0]);
	}

	@After
	public void stop() {
		if (canvas != null) {
			canvas.stopGame();
		}
	}

	/** Picks a setting on the start menu: 0 Easy, 1 Normal, 2 Hard. */
	private GameCanvas newGame(int setting) throws Exception {
		midlet = new GameMIDlet();
		midlet.startApp();
		midlet.menu.setSelectedIndex(setting, true);
		midlet.commandAction(List.SELECT_COMMAND, midlet.menu);
		canvas = midlet.canvas;
		return canvas;
	}

	private static void waitFor(String what, BooleanSupplier state) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		while (!state.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}

	@Test
	public void newGameScrollsAndBringsInTheFirstRows() throws Exception {
		GameCanvas c = newGame(1);
		assertEquals(2, c.multiplier);
		waitFor("the first rows", () -> c.scrollY >= 20 && c.bricks != null);
		// Level 1's first entries, its row-11 bricks, came in at the bottom of the view.
		assertTrue(c.brickIndex >= 2);
		Brick first = c.bricks;
		while (first.next != null) {
			first = first.next;
		}
		assertEquals(17, first.x);
		assertTrue(first.y > c.scrollY && first.y <= c.scrollY + c.getHeight() + 17);
	}
}
