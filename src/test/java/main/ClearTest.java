package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Test;

import unnamed.Tools;

public class ClearTest {

	@Test
	public void aClearedAreaRewardsAndAFullBagIsTidiedFirst() throws Exception {
		GameView view = GameDriver.view();
		GameDriver.enterMap();
		Battle battle = view.battle;
		view.section = 3;
		// The encounter stone at 100 % empties the next area; the drop stone makes a gem drop.
		battle.bonus[5] = 100;
		battle.bonus[4] = 400;
		battle.recalc();
		GameDriver.fillBag();
		// Every roll gives 99: no gold (weight 60) drops, the gem and the stone do.
		Field random = Tools.class.getDeclaredField("random");
		random.setAccessible(true);
		random.set(null, new Random() {
			public int nextInt() {
				return 99;
			}
		});
		GameDriver.start().keyPressed(GameDriver.RIGHT);
		for (int i = 0; i < 200 && view.state != 30; i++) {
			GameDriver.frames(1);
		}
		GameDriver.start().keyReleased(GameDriver.RIGHT);
		assertEquals(30, view.state);
		assertTrue(battle.cleared);
		assertEquals(24, view.rewardTable[0][0]);
		assertEquals(0, view.rewardTable[0][1]);
		assertEquals(3, view.rewardTable.length);
		assertTrue(view.bagFull);
		// 5 opens the tidy screen; room for one item fewer than dropped keeps the bag full, room
		// for all lets back on the reward screen 5 take all.
		for (int room = 2; room > 0; room--) {
			GameDriver.press(GameDriver.FIRE);
			assertEquals(17, view.state);
			for (int i = 0; i < 40 && view.items.free() < view.rewardTable.length - room; i++) {
				GameDriver.press(GameDriver.FIRE);
				GameDriver.press(GameDriver.RIGHT);
				GameDriver.press(GameDriver.FIRE);
				GameDriver.settle();
			}
			GameDriver.press(GameDriver.RIGHT_SOFT);
			assertEquals(30, view.state);
			assertEquals(room == 2, view.bagFull);
		}
		int gold = view.gold;
		int items = view.items.size;
		GameDriver.press(GameDriver.FIRE);
		assertEquals(8, view.state);
		assertEquals(gold + view.rewardTable[0][1], view.gold);
		assertEquals(items + view.rewardTable.length - 1, view.items.size);
	}
}
