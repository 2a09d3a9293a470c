/*
 * Walks the title's exit entry (5): it opens state 31 with an exit image, and the left soft key
 * returns to the title and frees it. Pressing the right soft key twice reaches state 32, then
 * stops the loop and the music player.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {

	@Test
	public void exitConfirmsThenTheMoreGamesScreenEndsTheMidlet() {
		GameView view = GameDriver.view();
		GameDriver.openTitleEntry(5);
		assertEquals(31, view.state);
		assertNotNull(GameDriver.start().exitImage);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(5, view.state);
		assertNull(GameDriver.start().exitImage);
		GameDriver.openTitleEntry(5);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(32, view.state);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertTrue(GameDriver.loopEnded());
		assertNull(view.musicPlayer.player);
	}
}
