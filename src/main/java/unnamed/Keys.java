package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Key state shared by the event thread and the game loop. Each key is one bit: 0-9 the digits,
 * 10 '*', 11 '#', 12 UP, 13 DOWN, 14 LEFT, 15 RIGHT, 16 left soft, 17 right soft, 18 FIRE. A
 * press is recorded as pending and latched by advance() for one frame of pressed().
 */
public final class Keys {

	/**
	 * With repeatMode false every input frame clears the keys instead of advancing them.
	 */
	public static boolean repeatMode = true;

	private static int held;

	private static int pending;

	private static int current;

	private static int[] holdFrames = new int[19];

	private Keys() {
	}

	/**
	 * Raw codes as MIDP and the emulator give them: digits 48-57, '*' 42, '#' 35, arrows -1 to
	 * -4, fire -5, soft keys -6 and -7. Other codes give -1.
	 */
	private static int bit(int keyCode) {
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			return keyCode - Canvas.KEY_NUM0;
		}
		switch (keyCode) {
		case Canvas.KEY_STAR:
			return 10;
		case Canvas.KEY_POUND:
			return 11;
		case -1:
			return 12;
		case -2:
			return 13;
		case -3:
			return 14;
		case -4:
			return 15;
		case -6:
			return 16;
		case -7:
			return 17;
		case -5:
			return 18;
		}
		return -1;
	}

	public static synchronized void keyPressed(int keyCode) {
		int bit = bit(keyCode);
		if (bit >= 0) {
			held |= 1 << bit;
			pending |= 1 << bit;
		}
	}

	public static synchronized void keyReleased(int keyCode) {
		int bit = bit(keyCode);
		if (bit >= 0) {
			held &= ~(1 << bit);
		}
	}

	public static synchronized void releaseAll() {
		held = 0;
	}

	/**
	 * Latches the presses since the last frame and counts how long each key has been held.
	 */
	public static synchronized void advance() {
		current = pending;
		pending = 0;
		for (int i = 0; i < holdFrames.length; i++) {
			if ((held & 1 << i) != 0) {
				holdFrames[i]++;
			} else {
				holdFrames[i] = 0;
			}
		}
	}

	public static synchronized void clear() {
		pending = 0;
		current = 0;
	}

	public static synchronized boolean pressed(int mask) {
		return (current & mask) != 0;
	}

	public static synchronized boolean repeated(int mask, int frames) {
		for (int i = 0; i < holdFrames.length; i++) {
			if ((mask & 1 << i) != 0 && holdFrames[i] >= frames) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Held now, or pressed this frame (a tap shorter than a frame still counts once).
	 */
	public static synchronized boolean down(int mask) {
		return ((held | current) & mask) != 0;
	}
}
