/*
 * Opens title entry 1 twice: the right soft key returns to title state 5, and the left soft key
 * ends the game loop.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoreGamesTest {

	@Test
	public void moreGamesGoesBackOrHandsTheAddressOverAndEnds() {
		GameView view = GameDriver.view();
		GameDriver.openTitleEntry(1);
		assertEquals(33, view.state);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(5, view.state);
		GameDriver.openTitleEntry(1);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertTrue(GameDriver.loopEnded());
	}
}
