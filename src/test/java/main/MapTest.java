package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapTest {

	@Test
	public void walkAndJumpThroughTheAreasAndOutAgain() {
		GameView view = GameDriver.view();
		GameDriver.enterMap();
		assertEquals(8, view.state);
		assertEquals(44, view.stageCode);
		assertEquals(0, view.col);
		Actor hero = view.battle.hero;
		int x = hero.x;
		GameDriver.hold('6', 5);
		assertTrue(hero.x > x + 20);
		// 2 jumps straight up and lands again.
		GameDriver.press('2');
		assertTrue(hero.y < MapView.GROUND);
		GameDriver.frames(14);
		assertEquals(MapView.GROUND, hero.y);
		// Off the right edge into area 1, which starts at its left edge.
		GameDriver.start().keyPressed(GameDriver.RIGHT);
		for (int i = 0; i < 200 && view.col == 0; i++) {
			GameDriver.frames(1);
		}
		GameDriver.start().keyReleased(GameDriver.RIGHT);
		GameDriver.settle();
		assertEquals(1, view.col);
		assertEquals(8, view.state);
		assertTrue(hero.x < 100);
		// Back through area 0 and out of its left edge into the stage it leads to.
		GameDriver.start().keyPressed(GameDriver.LEFT);
		for (int i = 0; i < 400 && view.state != 6; i++) {
			GameDriver.frames(1);
		}
		GameDriver.start().keyReleased(GameDriver.LEFT);
		GameDriver.settle();
		assertEquals(6, view.state);
		assertEquals(22, view.stage);
	}
}
