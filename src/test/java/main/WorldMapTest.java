package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorldMapTest {

	@Test
	public void fromATownClosedAndCurrentNodesRefuseAndAnOpenOneTeleportsFree() {
		GameView view = GameDriver.view();
		GameDriver.toTitle();
		GameDriver.newGame();
		GameDriver.press('0');
		assertEquals(21, view.state);
		Battle battle = view.battle;
		assertEquals(battle.mapNodes[0][0], view.pickX);
		// A held key keeps the cursor moving.
		GameDriver.start().keyPressed(GameDriver.RIGHT);
		GameDriver.frames(4);
		GameDriver.start().keyReleased(GameDriver.RIGHT);
		assertTrue(view.pickX >= battle.mapNodes[0][0] + 30);
		GameDriver.press('4');
		GameDriver.press('4');
		GameDriver.press('4');
		GameDriver.press('4');
		GameDriver.press('4');
		GameDriver.frames(2);
		assertTrue(view.hoverHit);
		assertEquals(0, view.hitIndex);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(9, view.popupType);
		GameDriver.settle();
		GameDriver.press('0');
		assertEquals(6, view.state);
		GameDriver.teleport(1);
		assertEquals(0, view.stage);
		assertEquals(0, view.gold);
		GameDriver.press('0');
		GameDriver.press(GameDriver.FIRE);
		assertEquals(10, view.popupType);
		GameDriver.settle();
		GameDriver.press('0');
		assertEquals(6, view.state);
		assertEquals(-1, view.rng.top);
	}

	@Test
	public void fromAMapTeleportingCostsGold() {
		GameView view = GameDriver.view();
		GameDriver.toTitle();
		GameDriver.newGame();
		view.battle.nodeStates[2] = 1;
		GameDriver.teleport(2);
		assertEquals(8, view.state);
		assertEquals(24, view.stageCode);
		assertEquals(0, view.col);
		GameDriver.press('0');
		assertEquals(21, view.state);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(8, view.state);
		GameDriver.press('0');
		GameDriver.press(GameDriver.LEFT);
		GameDriver.press(GameDriver.LEFT);
		GameDriver.press(GameDriver.LEFT);
		GameDriver.frames(2);
		assertTrue(view.hoverHit);
		assertEquals(1, view.hitIndex);
		assertEquals(120, GameScreen.calcCost(view.stageCode, 0));
		GameDriver.press(GameDriver.FIRE);
		assertTrue(view.confirmingUse);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertFalse(view.confirmingUse);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(16, view.popupType);
		assertEquals(21, view.state);
		GameDriver.settle();
		view.gold = 500;
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.LEFT_SOFT);
		GameDriver.settle();
		assertEquals(6, view.state);
		assertEquals(0, view.stage);
		assertEquals(380, view.gold);
	}
}
