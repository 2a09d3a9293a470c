package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Loops one MIDI file at a time. mode 0 is music off and 2 is on; nothing starts while it is 0.
 */
public final class MusicPlayer {

	public Player player;

	public int mode;

	private boolean paused;

	/**
	 * Replaces the current track. A file that cannot be played leaves player null.
	 */
	public final void play(String path) {
		stop();
		try {
			player = Manager.createPlayer(MusicPlayer.class.getResourceAsStream(path), "audio/midi");
			player.realize();
			player.setLoopCount(-1);
			apply();
		} catch (Exception e) {
			System.out.println("music " + path + ": " + e);
			player = null;
		}
	}

	/**
	 * Starts the loaded track when mode is on, and stops it when off.
	 */
	public final void apply() {
		if (mode > 0) {
			update();
		} else {
			stop();
		}
	}

	public final void stop() {
		if (player != null) {
			player.close();
			player = null;
		}
	}

	public final void pause() {
		if (!paused) {
			paused = true;
			try {
				if (player != null) {
					player.stop();
				}
			} catch (Exception e) {
			}
		}
	}

	public final void resume() {
		paused = false;
	}

	/**
	 * Keeps the track playing while music is on and the game is not paused.
	 */
	public final void update() {
		if (player != null && mode > 0 && !paused && player.getState() != Player.STARTED) {
			try {
				player.start();
			} catch (Exception e) {
				stop();
			}
		}
	}
}
