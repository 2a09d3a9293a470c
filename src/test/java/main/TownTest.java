/*
 * Walks a new game's player through the village: talking to someone, entering the item shop by its
 * door and coming out, and leaving for a map and returning. After each trip the stage and the
 * player's coordinates are checked against fixed values.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TownTest {

	@Test
	public void walkTalkGoThroughDoorsAndBackOut() {
		GameView view = GameDriver.view();
		GameScreen screen = GameDriver.start();
		GameDriver.toTitle();
		GameDriver.newGame();
		GameDriver.toVillage();
		assertEquals(0, view.stage);
		GameDriver.frames(12);
		Actor player = GameDriver.player();
		int startY = player.y;
		GameDriver.walk(GameDriver.UP, 280);
		assertTrue(player.y < startY);
		assertEquals(1, player.direction);
		GameDriver.walk(GameDriver.LEFT, 160);
		GameDriver.press(GameDriver.UP);
		GameDriver.press(GameDriver.FIRE);
		assertTrue(screen.scrollLine >= 0);
		// scrollLine stays at 0 or above while a message shows; each FIRE pages on until it
		// becomes -1, capped at six presses.
		for (int i = 0; i < 6 && screen.scrollLine >= 0; i++) {
			GameDriver.press(GameDriver.FIRE);
		}
		assertEquals(-1, screen.scrollLine);
		assertEquals(6, view.state);
		// The item shop's door: the marker shows near it, and walking in loads the shop.
		GameDriver.walk(GameDriver.LEFT, 85);
		GameDriver.walk(GameDriver.UP, 160);
		assertFalse(view.townView.markerHidden);
		assertTrue(screen.showMarker);
		// Near the door, markerHidden is false and the screen shows the marker, with selectedIndex
		// 1.
		assertEquals(1, screen.selectedIndex);
		GameDriver.walk(GameDriver.UP, 120);
		GameDriver.settle();
		assertEquals(1, view.stage);
		GameDriver.walk(GameDriver.UP, 130);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(10, view.state);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(6, view.state);
		GameDriver.walk(GameDriver.DOWN, 318);
		GameDriver.settle();
		assertEquals(0, view.stage);
		// Walking out of stage 1's bottom edge puts the player back at 85, 150 in the village.
		assertEquals(85, GameDriver.player().x);
		assertEquals(150, GameDriver.player().y);
	}

	@Test
	public void leaveForAMapAndComeBackAtTheExitThatLeadsThere() {
		GameView view = GameDriver.view();
		GameDriver.toTitle();
		GameDriver.newGame();
		GameDriver.walk(GameDriver.RIGHT, 472);
		GameDriver.settle();
		assertEquals(8, view.state);
		assertEquals(44, view.stageCode);
		assertEquals(21, view.row);
		GameDriver.closeMessages();
		GameDriver.start().keyPressed(GameDriver.LEFT);
		for (int i = 0; i < 150 && view.state == 8; i++) {
			GameDriver.frames(1);
		}
		GameDriver.start().keyReleased(GameDriver.LEFT);
		GameDriver.settle();
		assertEquals(6, view.state);
		assertEquals(22, view.stage);
		// Walking off the map's left edge returns to stage 22 at x 440.
		assertEquals(440, GameDriver.player().x);
	}
}
