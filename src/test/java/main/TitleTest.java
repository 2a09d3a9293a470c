/*
 * Opens title entries by index with openTitleEntry and checks the state each one leads to and the
 * keys that leave it: the sliding menu, the music setting, the help pages and the about screen.
 * Each screen returns to the title, state 5.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TitleTest {

	@Test
	public void leftAndRightSlideThroughSixEntriesWithoutSave() {
		GameDriver.toTitle();
		GameView view = GameDriver.view();
		assertEquals(0, view.hasSave);
		GameDriver.press(GameDriver.RIGHT);
		assertEquals(1, view.menuCursor);
		// RIGHT sets slideForward false and LEFT sets it true. Each slide is over within nine
		// frames, so the test waits that long before the next key.
		assertFalse(view.slideForward);
		assertTrue(view.menuSliding);
		GameDriver.frames(9);
		assertFalse(view.menuSliding);
		GameDriver.press(GameDriver.LEFT);
		GameDriver.frames(9);
		GameDriver.press(GameDriver.LEFT);
		assertTrue(view.slideForward);
		// LEFT from 0 wraps to 5 and RIGHT from 5 wraps to 0: without a save the title has six
		// entries.
		assertEquals(5, view.menuCursor);
		GameDriver.frames(9);
		GameDriver.press(GameDriver.RIGHT);
		assertEquals(0, view.menuCursor);
		GameDriver.frames(9);
	}

	@Test
	public void settingsTogglesMusicAndASoftKeyLeaves() {
		GameView view = GameDriver.view();
		GameDriver.openTitleEntry(2);
		assertEquals(14, view.state);
		// The music prompt was answered with no.
		assertEquals(1, view.musicSetting);
		GameDriver.press(GameDriver.LEFT);
		assertEquals(0, view.musicSetting);
		// LEFT sets the setting to 0 and the player mode to 2; RIGHT sets 1 and leaves the player
		// null.
		assertEquals(2, view.musicPlayer.mode);
		GameDriver.press(GameDriver.RIGHT);
		assertEquals(1, view.musicSetting);
		assertNull(view.musicPlayer.player);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(5, view.state);
	}

	@Test
	public void helpTurnsThreePagesAndScrolls() {
		GameView view = GameDriver.view();
		GameScreen screen = GameDriver.start();
		GameDriver.openTitleEntry(3);
		assertEquals(13, view.state);
		assertEquals(0, screen.scrollLine);
		GameDriver.press(GameDriver.DOWN);
		assertEquals(1, screen.scrollLine);
		GameDriver.press(GameDriver.UP);
		GameDriver.press(GameDriver.UP);
		assertEquals(0, screen.scrollLine);
		int rows = screen.layoutRows;
		GameDriver.press(GameDriver.LEFT);
		// LEFT turns to a page with more laid-out rows than the first page, and RIGHT returns to
		// the same count.
		assertTrue(screen.layoutRows > rows);
		GameDriver.press(GameDriver.RIGHT);
		assertEquals(rows, screen.layoutRows);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(5, view.state);
	}

	@Test
	public void aboutOpensAndASoftKeyLeaves() {
		GameView view = GameDriver.view();
		GameDriver.openTitleEntry(4);
		assertEquals(15, view.state);
		GameDriver.press(GameDriver.FIRE);
		// FIRE changes nothing on this screen; only the right soft key leaves it.
		assertEquals(15, view.state);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(5, view.state);
	}
}
