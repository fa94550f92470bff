import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Holds the whole game state that GameLoopThread advances, draws it and turns keys into the ship's
 * moves. The field is 7 columns of 17 px; world y grows downward and the view's top is scrollY.
 */
class GameCanvas extends Canvas {

	/** {w, h} of each brick type; type 4 is a boss part, 5 and up are movers. */
	static final int[][] brickSizes = {
		{ 17, 17 }, { 34, 17 }, { 17, 34 }, { 34, 34 }, { 17, 17 }, { 17, 17 },
		{ 34, 17 }, { 17, 17 }, { 17, 17 }, { 34, 17 }, { 17, 17 }, { 17, 34 },
	};
	/** {w, h} of each enemy type's drop, per frame set. */
	static final int[][][] spriteFrames = { { { 7, 7 }, { 11, 9 }, { 15, 11 } } };
	/** The wave shots of each weapon stage: {dx, dy, x offset from the ship's centre} triples. */
	static final int[][] waveTable = {
		{ 0, 5, -4, 0, 5, 4 },
		{ -1, 5, -6, 0, 6, 0, 1, 5, 6 },
		{ -2, 5, -8, -1, 5, -4, 0, 6, 0, 1, 5, 4, 2, 5, 8 },
	};
	/**
	 * One colour per brick type, in brickSizes order; drawBricks indexes both tables by type, so
	 * they must stay the same length.
	 */
	private static final int[] brickColours = {
		0xa05020, 0xc07030, 0x806040, 0x707070, 0x9030c0, 0x20a0a0,
		0x2080c0, 0x40c040, 0xc0c020, 0xc04080, 0xe08020, 0x6060e0,
	};
	/** How far a held direction key moves the ship each frame. */
	private static final int SPEED = 4;

	// Who hears the loop's commands, and the screen it hands them with
	CommandListener listener;
	Displayable displayable;
	/**
	 * The MIDlet tells these commands apart by identity, so each must stay this one instance.
	 */
	final Command gameOverCommand = new Command("Game over", Command.SCREEN, 1);
	final Command levelCompleteCommand = new Command("Level complete", Command.SCREEN, 1);
	private final Display display;

	boolean running, playing, paused;
	long lastFrameTime;
	int frameTick, phase;

	// Set by the start menu
	int easy, multiplier, difficulty;

	int score, lives, nextLifeScore, energy, combo, stage, resumeCombo, resumeStage;
	int playerX, playerY, playerVx, playerVy, powerTimer, spreadTimer;
	int deathTimer, deathCountdown;
	boolean piercing, homing, dying, fireRequested;

	// The current level, its tables and how far they have come in
	int level;
	short[][] brickLayout, pickupLayout, enemyLayout;
	int spawnLimit, bossPattern, frameSet;
	int brickIndex, pickupIndex, enemyIndex, spawnRow, scrollY, spawnCooldown, bonusBricks;
	boolean levelEnding, forceLevelEnd, clearedRowFlag;
	Brick boss;
	int bossTimer, bossHealth, bossPartCount;

	// Shown as a one-frame flash, then cleared
	boolean hurt, pickedUp, clearedRow;

	Sprite waveShots, playerBullets, debris, enemyBullets, droppings, hazards, pickups, effects,
			particles, cursor;
	Brick bricks, movers, fallingBricks, brickCursor;

	Image shipImage, sideImage, shotImage, debrisImage, bossImage;
	private final Image buffer;
	private final Random random = new Random();

	// Notes for Manager.playTone
	int explodeSound = 40, gameOverSound = 28, levelSound = 76, pickupSound = 88;

	GameCanvas(GameMIDlet midlet) {
		listener = midlet;
		displayable = this;
		display = Display.getDisplay(midlet);
		try {
			shipImage = Image.createImage("/ship.png");
			sideImage = Image.createImage("/side.png");
			shotImage = Image.createImage("/shot.png");
			debrisImage = Image.createImage("/debris.png");
			bossImage = Image.createImage("/boss.png");
		} catch (IOException e) {
			// The images ship in the JAR; without them there is nothing to draw with.
			throw new RuntimeException(e.getMessage());
		}
		// Sized once to the canvas, and the HUD panel fills whatever lies right of x 119.
		buffer = Image.createImage(getWidth(), getHeight());
	}

	/** 0 to n - 1. */
	int randomInt(int n) {
		// Random.nextInt throws for n of 0 or less, so callers must pass at least 1.
		return random.nextInt(n);
	}

	void playSound(int note) {
		try {
			// A 150 ms tone at volume 80, on the note given.
			Manager.playTone(note, 150, 80);
		} catch (MediaException e) {
			// No tone generator: the game goes on silent.
		}
	}

	/** MIDP vibrates for a duration only, so the strength and the repeat flag go unused. */
	void vibrate(int strength, int duration, boolean repeat) {
		display.vibrate(duration);
	}

	/** (Re)starts the current level: its tables, an empty field and the ship at its start. */
	void advanceLevel() {
		// level must be below Levels.BRICKS.length, or these lookups throw.
		brickLayout = Levels.BRICKS[level];
		pickupLayout = Levels.PICKUPS[level];
		enemyLayout = Levels.ENEMIES[level];
		spawnLimit = Levels.SPAWN_LIMITS[level];
		bossPattern = Levels.BOSS_PATTERNS[level];
		// Every list is dropped, so nothing from the previous attempt stays on the field.
		waveShots = playerBullets = debris = enemyBullets = droppings = hazards = pickups = effects
				= particles = cursor = null;
		bricks = movers = fallingBricks = brickCursor = boss = null;
		bossTimer = bossHealth = bossPartCount = 0;
		brickIndex = pickupIndex = enemyIndex = spawnRow = scrollY = 0;
		deathTimer = deathCountdown = powerTimer = spreadTimer = 0;
		piercing = homing = levelEnding = forceLevelEnd = dying = fireRequested = false;
		// 51 is column 3's left edge, 3 * 17, and y 34 puts the ship's bottom two rows down from
		// the top of the view.
		playerX = 51;
		playerY = 34;
		playerVx = playerVy = 0;
		energy = 100;
		// resumeCombo and resumeStage are set by a new game, a death or Continue; this is the only
		// place they reach combo and stage.
		combo = resumeCombo;
		stage = resumeStage;
	}

	/** Starts the current level afresh on a new frame loop. */
	void startLevel() {
		advanceLevel();
		paused = false;
		running = true;
		playing = true;
		// Each call starts another loop thread, and the flags above are set before it starts.
		new GameLoopThread(this).start();
	}

	void stopGame() {
		running = false;
		playing = false;
	}

	protected void hideNotify() {
		paused = true;
	}

	protected void keyPressed(int keyCode) {
		// A key that ends a pause does nothing else, so the ship does not lurch off.
		if (paused) {
			paused = false;
		} else if (keyCode == KEY_POUND) {
			forceLevelEnd = true;
		} else if (keyCode == KEY_STAR) {
			clearedRowFlag = true;
		} else {
			// A move lasts until its key is released; a press never stops the other axis.
			switch (getGameAction(keyCode)) {
			case LEFT:
				playerVx = -SPEED;
				break;
			case RIGHT:
				playerVx = SPEED;
				break;
			case UP:
				playerVy = -SPEED;
				break;
			case DOWN:
				playerVy = SPEED;
				break;
			case FIRE:
				fireRequested = true;
				break;
			}
		}
	}

	protected void keyReleased(int keyCode) {
		// A release stops only the move its own key set: the emulator may hand it on after the
		// next key is already down.
		int action = getGameAction(keyCode);
		// && binds tighter than ||, so each side pairs a direction with the sign of its own
		// velocity.
		if (action == LEFT && playerVx < 0 || action == RIGHT && playerVx > 0) {
			playerVx = 0;
		} else if (action == UP && playerVy < 0 || action == DOWN && playerVy > 0) {
			playerVy = 0;
		}
	}

	protected void paint(Graphics g) {
		// paint only copies the off-screen image, so a repaint never redraws the field.
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/** Puts the last frame drawn on the screen. */
	static void show(GameCanvas c) {
		c.repaint();
		// serviceRepaints returns only after paint has run, so the image is not redrawn while it
		// is being copied.
		c.serviceRepaints();
	}

	/** Draws a frame, into the off-screen image when g is null. Screen y is world y - scrollY. */
	static void render(GameCanvas c, Graphics g) {
		if (g == null) {
			g = c.buffer.getGraphics();
		}
		int top = c.scrollY;
		// If more than one flash is set, hurt wins, then pickedUp, then clearedRow.
		g.setColor(c.hurt ? 0x800000 : c.pickedUp ? 0x005000 : c.clearedRow ? 0x404090 : 0x000018);
		// Cleared as soon as they are read, so each flash lasts one drawn frame.
		c.hurt = c.pickedUp = c.clearedRow = false;
		// 119 is the field's width: 7 columns of 17 px.
		g.fillRect(0, 0, 119, c.getHeight());
		for (Sprite s = c.hazards; s != null; s = s.next) {
			g.drawImage(c.sideImage, s.x, s.y - top, Graphics.BOTTOM | Graphics.LEFT);
		}
		drawBricks(g, c.bricks, top);
		drawBricks(g, c.movers, top);
		drawBricks(g, c.fallingBricks, top);
		if (c.boss != null) {
			// The boss's y is the bottom of its top row of parts.
			g.drawImage(c.bossImage, c.boss.x, c.boss.y - 17 - top, Graphics.TOP | Graphics.LEFT);
		}
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		for (Sprite s = c.pickups; s != null; s = s.next) {
			g.setColor(0x40ff40);
			// A pickup is a 17 px box whose y is its bottom edge; its label is the kind held in
			// dx.
			g.drawRect(s.x + 1, s.y - 16 - top, 14, 14);
			g.drawString(Integer.toString(s.dx), s.x + 9, s.y - 15 - top, Graphics.TOP | Graphics.HCENTER);
		}
		g.setColor(0xa0ffa0);
		for (Sprite s = c.droppings; s != null; s = s.next) {
			// flags picks the drop's size within the level's frame set, so it must be 0 to 2.
			int[] size = spriteFrames[c.frameSet][s.flags];
			g.fillRect(s.x, s.y - size[1] - top, size[0], size[1]);
		}
		for (Sprite s = c.debris; s != null; s = s.next) {
			g.drawImage(c.debrisImage, s.x, s.y - top, Graphics.HCENTER | Graphics.VCENTER);
		}
		g.setColor(0xff4040);
		for (Sprite s = c.enemyBullets; s != null; s = s.next) {
			// The trail runs two steps back along the bullet's velocity.
			g.drawLine(s.x, s.y - top, s.x - 2 * s.dx, s.y - 2 * s.dy - top);
		}
		g.setColor(0xffff80);
		for (Sprite s = c.waveShots; s != null; s = s.next) {
			g.fillRect(s.x - 1, s.y - 3 - top, 2, 4);
		}
		for (Sprite s = c.playerBullets; s != null; s = s.next) {
			g.drawImage(c.shotImage, s.x, s.y - top, Graphics.BOTTOM | Graphics.LEFT);
		}
		g.setColor(0xffa020);
		drawBursts(g, c.effects, top);
		g.setColor(0xffffff);
		drawBursts(g, c.particles, top);
		// While powerTimer is odd the ship is skipped, so a running timer makes it blink; at 0 it
		// is always drawn.
		if (!c.dying && c.powerTimer % 2 == 0) {
			g.drawImage(c.shipImage, c.playerX, c.playerY - top, Graphics.BOTTOM | Graphics.LEFT);
		}

		g.setColor(0x303030);
		g.fillRect(119, 0, c.getWidth() - 119, c.getHeight());
		g.setColor(0xffffff);
		// Empty strings keep every line in its slot, so PAUSED always shows on the seventh line.
		String[] hud = { "Score", Integer.toString(c.score), "Lives " + c.lives, "Energy " + c.energy,
				"Level " + (c.level + 1), c.boss != null ? "Boss " + c.bossHealth : "",
				c.paused ? "PAUSED" : "" };
		int lineHeight = g.getFont().getHeight();
		for (int i = 0; i < hud.length; i++) {
			g.drawString(hud[i], 122, 2 + i * lineHeight, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Filled rectangles of each brick's size, coloured by type; y is the bottom edge. */
	private static void drawBricks(Graphics g, Brick b, int top) {
		for (; b != null; b = b.next) {
			int[] size = brickSizes[b.type];
			g.setColor(brickColours[b.type]);
			g.fillRect(b.x, b.y - size[1] - top, size[0], size[1]);
			g.setColor(0);
			// drawRect covers one pixel more than its width and height, hence the - 1 to stay
			// inside the fill.
			g.drawRect(b.x, b.y - size[1] - top, size[0] - 1, size[1] - 1);
		}
	}

	/** Bursts shrink as their remaining life, dx, runs down. */
	private static void drawBursts(Graphics g, Sprite s, int top) {
		for (; s != null; s = s.next) {
			// The + 1 keeps a burst at dx 0 visible: radius 1, and at dx 3 a circle 8 px across.
			int r = s.dx + 1;
			g.fillArc(s.x - r, s.y - r - top, 2 * r, 2 * r, 0, 360);
		}
	}
}
