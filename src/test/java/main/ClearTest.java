package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ClearTest {

	@Test
	public void aClearedAreaRewardsAndAFullBagIsTidiedFirst() {
		GameView view = GameDriver.view();
		GameDriver.enterMap();
		Battle battle = view.battle;
		view.section = 3;
		// The encounter stone at 100 % empties the next area; the drop stone makes a gem drop.
		battle.bonus[5] = 100;
		battle.bonus[4] = 400;
		battle.recalc();
		GameDriver.fillBag();
		GameDriver.start().keyPressed(GameDriver.RIGHT);
		for (int i = 0; i < 200 && view.state != 30; i++) {
			GameDriver.frames(1);
		}
		GameDriver.start().keyReleased(GameDriver.RIGHT);
		assertEquals(30, view.state);
		assertTrue(battle.cleared);
		assertEquals(24, view.rewardTable[0][0]);
		assertTrue(view.rewardTable.length > 1);
		assertTrue(view.hasRoom);
		// 5 opens the tidy screen; discarding makes room, and back on the reward screen 5 takes all.
		GameDriver.press(GameDriver.FIRE);
		assertEquals(17, view.state);
		for (int i = 0; i < view.rewardTable.length; i++) {
			GameDriver.press(GameDriver.FIRE);
			GameDriver.press(GameDriver.RIGHT);
			GameDriver.press(GameDriver.FIRE);
			GameDriver.settle();
		}
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(30, view.state);
		assertFalse(view.hasRoom);
		int gold = view.gold;
		int items = view.items.size;
		GameDriver.press(GameDriver.FIRE);
		assertEquals(8, view.state);
		assertEquals(gold + view.rewardTable[0][1], view.gold);
		assertEquals(items + view.rewardTable.length - 1, view.items.size);
	}
}
