/*
 * Follows the frames after start through states 0, 1, 2, 7, 3 and 5. It checks the splash colour,
 * the logo reveal, the music prompt's answer, the loading that builds the hero, and the ready
 * title menu.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void startRunsSplashLogoMusicPromptLoadingOpeningAndTitle() {
		GameView view = GameDriver.view();
		assertEquals(0, view.state);
		assertEquals(16748544, GameDriver.pixel(120, 160));
		assertTrue(GameDriver.waitState(1));
		// The logo is revealed left to right: its left edge shows before its right edge.
		GameDriver.frames(3);
		GameScreen screen = GameDriver.start();
		// The logo is centred on x 120, so left + 1 lies just inside its left edge, which must
		// already be painted after 3 frames of state 1.
		int left = 120 - screen.systemImage.getWidth() / 2;
		assertTrue(GameDriver.pixel(left + 1, 160) != 0);
		assertTrue(GameDriver.waitState(2));
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(2, view.musicPlayer.mode);
		assertEquals(7, view.state);
		assertTrue(GameDriver.waitState(3));
		assertNotNull(view.battle.hero);
		GameDriver.frames(5);
		assertEquals(3, view.state);
		GameDriver.press('0');
		assertTrue(GameDriver.waitState(5));
		assertFalse(view.battle.scriptRunning);
		GameDriver.frames(3);
		assertTrue(view.menuReady);
		assertEquals(0, view.menuCursor);
	}
}
