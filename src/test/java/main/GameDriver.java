package main;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once per test JVM in MicroEmulator's headless host, as the phone starts it,
 * and drives it with key codes while its own loop runs.
 */
final class GameDriver {

	static final int LEFT_SOFT = -6;

	static final int RIGHT_SOFT = -7;

	static final int FIRE = -5;

	static final int UP = -1;

	static final int DOWN = -2;

	static final int LEFT = -3;

	static final int RIGHT = -4;

	private static GameScreen screen;

	static synchronized GameScreen start() {
		if (screen == null) {
			Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system",
					"main.GameMIDlet" });
			for (int i = 0; i < 100 && screen == null; i++) {
				frames(1);
				screen = (GameScreen) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
			}
		}
		return screen;
	}

	static GameView view() {
		return start().gameState;
	}

	/**
	 * Presses and releases a key, then lets two frames pass so the loop sees it.
	 */
	static void press(int keyCode) {
		start().keyPressed(keyCode);
		start().keyReleased(keyCode);
		frames(2);
	}

	/**
	 * Waits for count frames of the game loop (by its free-running timer), or about that long
	 * while the loop is paused or not yet running.
	 */
	static void frames(int count) {
		for (int i = 0; i < count; i++) {
			int tick = screen == null ? 0 : screen.gameState.idleTimer;
			for (int wait = 0; wait < 40; wait++) {
				try {
					Thread.sleep(30L);
				} catch (InterruptedException e) {
				}
				if (screen != null && screen.gameState.idleTimer != tick) {
					break;
				}
			}
		}
	}

	/**
	 * Waits up to 20 s for the state machine to reach the state.
	 */
	static boolean waitState(int state) {
		for (int i = 0; i < 200 && view().state != state; i++) {
			frames(1);
		}
		return view().state == state;
	}

	/**
	 * To the title: from a fresh start (splash, logo, music off, loading, opening skipped with
	 * 0), or from a game through the pause menu's back-to-title.
	 */
	static void toTitle() {
		GameView view = view();
		if (view.state < 3 || view.state == 7 && view.subState == 0) {
			waitState(2);
			press(RIGHT_SOFT);
			waitState(3);
			press('0');
		}
		for (int i = 0; i < 8 && view.state == 4; i++) {
			press('0');
		}
		settle();
		// Out of any screen over the town or the map.
		for (int i = 0; i < 6 && view.state > 8 && view.state != 5; i++) {
			press(view.state == 30 ? FIRE : RIGHT_SOFT);
			settle();
		}
		// Past the story's messages, which hold the keys.
		for (int i = 0; i < 40 && view.battle.scriptRunning && view.canvas.pendingClose; i++) {
			press(FIRE);
			settle();
		}
		if (view.state == 6 || view.state == 8) {
			press(LEFT_SOFT);
			for (int i = 0; i < 4 && view.pauseCursor != 3; i++) {
				press(UP);
			}
			press(FIRE);
			press(LEFT_SOFT);
		}
		waitState(5);
	}

	/**
	 * Moves the title cursor right, one slide at a time, to the entry, then opens it.
	 */
	static void openTitleEntry(int entry) {
		toTitle();
		for (int i = 0; i < 7 && view().menuCursor != entry; i++) {
			press(RIGHT);
			frames(9);
		}
		press(FIRE);
	}

	/**
	 * From the title, a new game (answering yes over a save), the intro skipped with 0, into
	 * the first stage.
	 */
	static void newGame() {
		openTitleEntry(0);
		if (view().confirmActive) {
			press(FIRE);
		}
		waitState(4);
		for (int i = 0; i < 8 && view().state == 4; i++) {
			press('0');
		}
		waitState(6);
		frames(6);
	}

	/**
	 * Opens the world map with 0, moves the cursor onto the node with the arrows, and
	 * teleports there, paying with the left soft key.
	 */
	static void teleport(int node) {
		press('0');
		GameView view = view();
		short[][] nodes = view.battle.mapNodes;
		for (int i = 0; i < 40 && view.pickX < nodes[0][node] - 5; i++) {
			press(RIGHT);
		}
		for (int i = 0; i < 40 && view.pickX > nodes[0][node] + 5; i++) {
			press(LEFT);
		}
		for (int i = 0; i < 40 && view.pickY < nodes[1][node] - 5; i++) {
			press(DOWN);
		}
		for (int i = 0; i < 40 && view.pickY > nodes[1][node] + 5; i++) {
			press(UP);
		}
		press(FIRE);
		press(LEFT_SOFT);
		waitState(7);
		settle();
	}

	/**
	 * Waits for a load, its fade and any popup to end.
	 */
	static void settle() {
		GameView view = view();
		frames(2);
		for (int i = 0; i < 150 && (view.state == 7 || view.fading || view.popupActive); i++) {
			frames(1);
		}
	}

	/**
	 * Out of the prologue (which refuses the world map) to the village, as its last section's
	 * move does; the story's section stays as it is.
	 */
	static void toVillage() {
		moveTo(0);
	}

	/**
	 * Fades out to the stage code as the story's moves and the exits do, and waits for the load.
	 */
	private static void moveTo(int code) {
		GameView view = view();
		view.stageCode = (byte) code;
		view.fadeLevel = 0;
		view.fadeIn = true;
		view.fading = true;
		settle();
	}

	/**
	 * A new game, the village, through the door of the item shop (or the gem house), and 5 at
	 * its keeper.
	 */
	static void enterShop(boolean gems) {
		toTitle();
		newGame();
		toVillage();
		if (!gems) {
			walk(UP, 280);
			walk(LEFT, 85);
		}
		walk(UP, 126);
		settle();
		walk(UP, 130);
		press(FIRE);
	}

	/**
	 * Fills the bag with potions (type 20) until it is full.
	 */
	static void fillBag() {
		GameView view = view();
		while (view.items.free() > 0) {
			Item item = new Item();
			item.type = 20;
			view.items.add(item);
		}
	}

	/**
	 * A new game, then east out of the first stage into its map (code 44), area 0, where the
	 * story's first message is closed.
	 */
	static void enterMap() {
		toTitle();
		newGame();
		walk(RIGHT, 472);
		settle();
		closeMessages();
	}

	/**
	 * Waits for the story to speak, then pages through and closes its messages.
	 */
	static void closeMessages() {
		GameView view = view();
		for (int i = 0; i < 30 && !view.battle.scriptRunning; i++) {
			frames(1);
		}
		for (int i = 0; i < 20 && view.battle.scriptRunning && view.canvas.pendingClose; i++) {
			press(FIRE);
		}
	}

	/**
	 * Leaves the current map area for an area of another map the way an exit does, and waits
	 * for it to load.
	 */
	static void goToArea(int code, int area) {
		GameView view = view();
		view.mapChangePending = true;
		view.arrivalAreaSet = true;
		view.arrivalArea = (byte) area;
		moveTo(code);
	}

	/**
	 * Goes at the enemy and strikes it, a key a frame as a player would, until it falls.
	 */
	static void fight(Actor enemy) {
		Actor hero = view().battle.hero;
		for (int i = 0; i < 400 && enemy.hp > 0; i++) {
			int key = enemy.x > hero.x ? '6' : '4';
			if (Math.abs(enemy.x - hero.x) <= hero.reach - 10 && hero.facingRight == enemy.x > hero.x) {
				key = '5';
			}
			start().keyPressed(key);
			frames(1);
			start().keyReleased(key);
		}
	}

	/**
	 * Holds a key for some frames.
	 */
	static void hold(int keyCode, int count) {
		start().keyPressed(keyCode);
		frames(count);
		start().keyReleased(keyCode);
		frames(1);
	}

	static Actor player() {
		Actor[] people = view().townView.npcs;
		return people[people.length - 1];
	}

	/**
	 * Holds a key until the player reaches the coordinate along that key's axis (or gets stuck).
	 */
	static void walk(int keyCode, int target) {
		Actor player = player();
		boolean vertical = keyCode == UP || keyCode == DOWN;
		start().keyPressed(keyCode);
		int last = -1;
		int stalls = 0;
		for (int i = 0; i < 200 && stalls < 4; i++) {
			int at = vertical ? player.y : player.x;
			if (Math.abs(at - target) < 6) {
				break;
			}
			stalls = at == last ? stalls + 1 : 0;
			last = at;
			frames(1);
		}
		start().keyReleased(keyCode);
		frames(2);
	}

	/**
	 * True once the game loop has stopped: the free-running timer no longer moves.
	 */
	static boolean loopEnded() {
		frames(3);
		int tick = view().idleTimer;
		frames(4);
		return tick == view().idleTimer;
	}

	/**
	 * Paints one frame into an image and returns the colour of a pixel.
	 */
	static synchronized int pixel(int x, int y) {
		Image image = Image.createImage(240, 320);
		start().paint(image.getGraphics());
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 240, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}
}
