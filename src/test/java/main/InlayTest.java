/*
 * Drives the game by keys through GameDriver to buy two level-7 attack gems and a type-18 stone,
 * then places items into battle slots. It checks that an item that does not fit is refused and
 * that battle.stats follows every change. The view, battle and driver are shared from step to
 * step. Each step relies on the bag size, cursor and slot contents that the step before it left.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class InlayTest {

	@Test
	public void onlyFittingItemsGoInAndTheStatsFollow() {
		GameView view = GameDriver.view();
		GameDriver.enterShop(true);
		Battle battle = view.battle;
		view.gold = 3000;
		// Two attack gems of level 7 and a rage stone (type 18).
		GameDriver.press(GameDriver.FIRE);
		GameDriver.settle();
		GameDriver.press(GameDriver.FIRE);
		GameDriver.settle();
		for (int i = 0; i < 4; i++) {
			GameDriver.press(GameDriver.DOWN);
		}
		GameDriver.press(GameDriver.FIRE);
		GameDriver.settle();
		GameDriver.press(GameDriver.RIGHT_SOFT);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		GameDriver.press(GameDriver.RIGHT);
		// The attack stat is read before any gem goes in, so each later check is an offset from
		// it: plus 47 while a level-7 gem sits in slot 0, and back to this value once slot 0 is
		// emptied.
		int attack = battle.stats[0];
		GameDriver.press(GameDriver.FIRE);
		assertEquals(16, view.state);
		assertEquals(3, view.inlayItems.size);
		// The stone does not fit a gem slot.
		GameDriver.press(GameDriver.UP);
		assertEquals(18, ((Item) view.inlayItems.get(view.cursorIndex)).type);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(1, view.inlayError);
		assertEquals(16, view.state);
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(20, view.state);
		assertEquals(attack + 47, view.previewStats[0]);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.frames(14);
		assertEquals(11, view.state);
		// A slot entry holds three ints. This gem's entry reads 0, 7, 47, and the last of these
		// matches the 47 that attack gains.
		assertArrayEquals(new int[] { 0, 7, 47 }, battle.slots[0]);
		assertEquals(attack + 47, battle.stats[0]);
		assertEquals(5, view.items.size);
		// A second gem over the first sends the first back to the bag.
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.frames(14);
		// Swapping keeps attack at +47 and the bag at 5, because one gem leaves the bag and the
		// replaced gem comes back.
		assertEquals(attack + 47, battle.stats[0]);
		assertEquals(5, view.items.size);
		// Slot 4 takes stones only; 7 unequips into the bag.
		GameDriver.press(GameDriver.DOWN);
		assertEquals(4, view.selectedSlot);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(0, view.inlayError);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		GameDriver.press(GameDriver.UP);
		// Key 7 empties the slot: its first entry becomes -1, attack returns to the stored value
		// and the bag grows to 6.
		GameDriver.press('7');
		assertEquals(-1, battle.slots[0][0]);
		assertEquals(attack, battle.stats[0]);
		assertEquals(6, view.items.size);
		assertFalse(view.applying);
	}
}
