/*
 * Starts one new game and opens the pause menu, the screens reached from it, the right soft key's
 * status screen and the village's 0 key screen. After each key it checks which state is current
 * and that each screen closes back to the one it came from. The last step leaves for the title,
 * and the state stack must then be empty.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenusTest {

	@Test
	public void pauseStatusAndWorldMapOpenAndCloseBackIntoTheTown() {
		GameView view = GameDriver.view();
		GameDriver.toTitle();
		GameDriver.newGame();
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(12, view.state);
		// Moves the pause cursor to entry 0 whatever entry it remembers, capped at four presses.
		for (int i = 0; i < 4 && view.pauseCursor != 0; i++) {
			GameDriver.press(GameDriver.DOWN);
		}
		GameDriver.press(GameDriver.FIRE);
		assertEquals(6, view.state);
		GameDriver.press(GameDriver.LEFT_SOFT);
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(13, view.state);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(12, view.state);
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(14, view.state);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(12, view.state);
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(34, view.state);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(12, view.state);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(6, view.state);
		// The status screen shows the objective of the current section.
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(11, view.state);
		assertEquals(0, view.rsoftUi.selected);
		// layoutRows above zero shows that the objective text was laid out for drawing.
		assertTrue(GameDriver.start().layoutRows > 0);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(6, view.state);
		GameDriver.toVillage();
		GameDriver.press('0');
		assertEquals(21, view.state);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(6, view.state);
		assertEquals(0, view.stage);
		GameDriver.press(GameDriver.LEFT_SOFT);
		for (int i = 0; i < 4 && view.pauseCursor != 3; i++) {
			GameDriver.press(GameDriver.UP);
		}
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertTrue(GameDriver.waitState(5));
		// A top of -1 means every screen pushed on the way was popped by the time the title, state
		// 5, is reached.
		assertEquals(-1, view.stateStack.top);
	}
}
