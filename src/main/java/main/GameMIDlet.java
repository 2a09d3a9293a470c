package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The class the phone starts: it shows the full-screen GameScreen, whose loop runs the game.
 */
public final class GameMIDlet extends MIDlet {

	private GameScreen screen;

	protected final void startApp() {
		if (screen == null) {
			screen = new GameScreen(this);
			screen.setFullScreenMode(true);
		}
		Display.getDisplay(this).setCurrent(screen);
	}

	/**
	 * A paused MIDlet's canvas is hidden: the game shows its pause screen until resumed.
	 */
	protected final void pauseApp() {
		if (screen != null) {
			screen.hideNotify();
		}
	}

	/**
	 * Called once the game loop ends.
	 */
	public final void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}
}
