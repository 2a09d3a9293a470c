/*
 * Calls hideNotify directly and checks that the paused flag freezes idleTimer and ignores ordinary
 * keys until the right soft key clears it.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

	@Test
	public void hidingTheCanvasPausesUntilTheRightSoftKey() {
		GameDriver.toTitle();
		GameScreen screen = GameDriver.start();
		GameView view = GameDriver.view();
		screen.hideNotify();
		assertTrue(screen.paused);
		// The pause screen is black over the title's background.
		assertEquals(0, GameDriver.pixel(120, 40));
		int tick = view.idleTimer;
		GameDriver.press(GameDriver.RIGHT);
		// While paused, idleTimer holds still and RIGHT leaves the title cursor at 0.
		assertEquals(tick, view.idleTimer);
		assertEquals(0, view.menuCursor);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertFalse(screen.paused);
		GameDriver.frames(2);
		assertTrue(view.idleTimer != tick);
	}
}
