import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: the start menu, a new game on the chosen setting, and the screens between levels
 * and after the last life, which the frame loop asks for through its commands.
 */
public class GameMIDlet extends MIDlet implements CommandListener {

	/** A brick refires after 5 + two randomInt(difficulty) frames: easier settings wait longer. */
	private static final int[] difficulties = { 8, 5, 3 };

	/**
	 * The canvas below needs this MIDlet's Display, which it takes in its own constructor.
	 */
	private final Display display = Display.getDisplay(this);
	final List menu = new List("Brick Field", List.IMPLICIT, new String[] { "Easy", "Normal", "Hard" },
			null);
	final GameCanvas canvas = new GameCanvas(this);
	final Command exitCommand = new Command("Exit", Command.EXIT, 1);
	final Command continueCommand = new Command("Continue", Command.OK, 1);

	public GameMIDlet() {
		menu.addCommand(exitCommand);
		menu.setCommandListener(this);
		canvas.addCommand(exitCommand);
		canvas.setCommandListener(this);
	}

	protected void startApp() {
		// Coming back from a pause keeps whatever screen was up.
		if (display.getCurrent() == null) {
			display.setCurrent(menu);
		}
	}

	/** The emulator pauses the MIDlet, not the canvas, when its window is minimised. */
	protected void pauseApp() {
		canvas.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
		canvas.stopGame();
	}

	public void commandAction(Command c, Displayable d) {
		if (c == exitCommand) {
			// The loop is stopped before the MIDlet tells the platform it is gone.
			destroyApp(true);
			notifyDestroyed();
		} else if (c == List.SELECT_COMMAND) {
			int setting = menu.getSelectedIndex();
			// Only Easy sets easy; multiplier runs 1 to 3 with the setting.
			canvas.easy = setting == 0 ? 1 : 0;
			canvas.multiplier = setting + 1;
			// The menu's order, Easy, Normal, Hard, must match the order of difficulties.
			canvas.difficulty = difficulties[setting];
			canvas.score = 0;
			canvas.lives = 3;
			canvas.nextLifeScore = 7500;
			// advanceLevel copies these into combo and stage, so a new game starts at combo 2,
			// stage 0.
			canvas.resumeCombo = 2;
			canvas.resumeStage = 0;
			canvas.level = 0;
			canvas.startLevel();
			display.setCurrent(canvas);
		} else if (c == canvas.gameOverCommand) {
			Alert over = new Alert("Game over", "Final score: " + canvas.score, null, AlertType.INFO);
			over.setTimeout(Alert.FOREVER);
			// Dismissing the alert shows the start menu.
			display.setCurrent(over, menu);
		} else if (c == canvas.levelCompleteCommand) {
			Form done = new Form("Level " + (canvas.level + 1) + " complete");
			done.append("Score: " + canvas.score);
			done.addCommand(continueCommand);
			// Continue comes back to this listener, to the last branch below.
			done.setCommandListener(this);
			display.setCurrent(done);
		} else if (c == continueCommand) {
			// The next level, after the last the first again, with combo and stage carried over
			canvas.level = (canvas.level + 1) % Levels.BRICKS.length;
			// advanceLevel restores combo and stage from these, so they survive the level change.
			canvas.resumeCombo = canvas.combo;
			canvas.resumeStage = canvas.stage;
			canvas.startLevel();
			display.setCurrent(canvas);
		}
	}
}
