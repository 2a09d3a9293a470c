/*
 * Gives every saved field a value a new game would not give it, saves at the save point, then
 * zeroes gold and level. It then continues from the title. The later assertions pass only if
 * loading restores the position, fields, bag, shop list and the maxHp derived from them.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveTest {

	@Test
	public void theSavePointSavesAndContinuePutsThePlayerBack() {
		GameView view = GameDriver.view();
		GameDriver.toTitle();
		GameDriver.newGame();
		GameDriver.toVillage();
		GameDriver.walk(GameDriver.UP, 280);
		GameDriver.walk(GameDriver.RIGHT, 300);
		Actor player = GameDriver.player();
		int x = player.x;
		int y = player.y;
		// Every record the save keeps gets a value a new game would not give it.
		view.gold = 1234;
		view.section = 5;
		view.chapter = 3;
		view.battle.level = 4;
		view.battle.exp = 77;
		view.battle.slots[1] = new int[] { 2, 5, 10 };
		view.battle.bonus[2] = 10;
		view.battle.bonusStats[2] = 50;
		view.battle.nodeStates[5] = 1;
		view.battle.flags[3] = 1;
		// recalc runs first so that maxHp reflects level 4 and the bonuses before hp is set to 99,
		// below that maximum.
		view.battle.recalc();
		view.battle.hero.hp = 99;
		view.items.remove(0);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(23, view.state);
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		assertTrue(view.saving);
		GameDriver.frames(12);
		assertEquals(6, view.popupType);
		GameDriver.settle();
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(6, view.state);
		GameDriver.toTitle();
		assertEquals(6, view.menuCursor);
		// Zeroing these after the save means the checks below can pass only if loading restores
		// them.
		view.gold = 0;
		view.battle.level = 0;
		GameDriver.press(GameDriver.FIRE);
		GameDriver.settle();
		assertEquals(6, view.state);
		assertEquals(0, view.stage);
		assertEquals(x, GameDriver.player().x);
		assertEquals(y, GameDriver.player().y);
		assertEquals(1234, view.gold);
		assertEquals(5, view.section);
		assertEquals(3, view.chapter);
		assertEquals(4, view.battle.level);
		assertEquals(77, view.battle.exp);
		assertArrayEquals(new int[] { 2, 5, 10 }, view.battle.slots[1]);
		assertEquals(10, view.battle.bonus[2]);
		assertEquals(50, view.battle.bonusStats[2]);
		assertEquals(1, view.battle.nodeStates[5]);
		assertEquals(1, view.battle.flags[3]);
		assertEquals(99, view.battle.hero.hp);
		// One item was removed before saving, so the bag comes back one short of a new game's 3.
		assertEquals(2, view.items.size);
		assertEquals(4, view.itemShopItems.size);
		// maxHp is recomputed on load: index 6 of the level-4 table row plus the 50 in
		// bonusStats[2].
		assertEquals(view.battle.levelTable[4][6] + 50, view.battle.hero.maxHp);
	}
}
