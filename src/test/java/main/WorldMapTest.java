/*
 * Drives the game through GameDriver key presses and frame ticks, then checks GameView fields as
 * the map is opened with '0' from different states, the pick cursor is steered onto nodes and FIRE
 * starts a teleport. Both tests begin with toTitle and newGame, and write a 1 into
 * view.battle.nodeStates so a node can be the target of a teleport later in the test.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WorldMapTest {

	@Test
	public void thePrologueRefusesItFromATownClosedAndCurrentNodesRefuseAndAnOpenOneTeleportsFree() {
		GameView view = GameDriver.view();
		GameDriver.toTitle();
		GameDriver.newGame();
		GameDriver.press('0');
		assertEquals(8, view.popupType);
		assertEquals(6, view.state);
		GameDriver.settle();
		GameDriver.toVillage();
		// Written straight into the battle, so teleport(5) below needs no play to reach node 5.
		view.battle.nodeStates[5] = 1;
		GameDriver.press('0');
		assertEquals(21, view.state);
		Battle battle = view.battle;
		assertEquals(battle.mapNodes[0][1], view.pickX);
		// A held key keeps the cursor moving.
		GameDriver.start().keyPressed(GameDriver.RIGHT);
		GameDriver.frames(4);
		GameDriver.start().keyReleased(GameDriver.RIGHT);
		// Four frames with RIGHT held must carry pickX at least 30 past the start node's x.
		assertTrue(view.pickX >= battle.mapNodes[0][1] + 30);
		// Each loop is capped at 40 presses so a stuck cursor ends in a failed assert, not a hang;
		// mapNodes[0] holds node x and mapNodes[1] node y, as the checks against pickX and pickY
		// show.
		for (int i = 0; i < 40 && view.pickX > battle.mapNodes[0][0] + 5; i++) {
			GameDriver.press('4');
		}
		for (int i = 0; i < 40 && view.pickY > battle.mapNodes[1][0] + 5; i++) {
			GameDriver.press('2');
		}
		GameDriver.frames(2);
		assertTrue(view.hoverHit);
		assertEquals(0, view.hitIndex);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(9, view.popupType);
		GameDriver.settle();
		GameDriver.press('0');
		assertEquals(6, view.state);
		GameDriver.teleport(5);
		assertEquals(5, view.stage);
		assertEquals(0, view.gold);
		GameDriver.press('0');
		GameDriver.press(GameDriver.FIRE);
		assertEquals(10, view.popupType);
		GameDriver.settle();
		GameDriver.press('0');
		assertEquals(6, view.state);
		assertEquals(-1, view.stateStack.top);
	}

	@Test
	public void fromAMapTeleportingCostsGold() {
		GameView view = GameDriver.view();
		GameDriver.toTitle();
		GameDriver.newGame();
		GameDriver.toVillage();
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
		assertTrue(view.teleportConfirm);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertFalse(view.teleportConfirm);
		// Before gold is set, the confirm at LEFT_SOFT shows popup 16 and stays in state 21; with
		// 500 gold the same keys teleport.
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
		// 500 minus calcCost(24, 0) of 120 leaves 380.
		assertEquals(380, view.gold);
		// Map 35 has no node of its own: the cursor starts on town 21's, and the village is open.
		GameDriver.goToArea(35, 0);
		GameDriver.press('0');
		assertEquals(view.battle.nodeIndex((byte) 23), view.battle.currentNode);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		GameDriver.teleport(1);
		assertEquals(0, view.stage);
		// The second teleport is charged from the 380 left, at map 35's cost.
		assertEquals(380 - GameScreen.calcCost(35, 0), view.gold);
	}
}
