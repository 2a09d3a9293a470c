/*
 * Buys items in the item shop with 2000 gold, then opens the status screen with two right soft key
 * presses. It steps through three tabs: stats, slots with their help page, and the bag, where
 * items are used and discarded. Each popup is cleared with settle before the next key.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StatusTest {

	@Test
	public void statusTabsSlotsHelpAndBagItems() {
		GameView view = GameDriver.view();
		GameDriver.enterShop(false);
		Battle battle = view.battle;
		view.gold = 2000;
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.settle();
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.settle();
		GameDriver.press(GameDriver.RIGHT_SOFT);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(11, view.state);
		assertEquals(0, view.rsoftUi.selected);
		// Tab 1: the slots the weapon level opens, and help page 3 on 0.
		GameDriver.press(GameDriver.RIGHT);
		assertEquals(1, view.rsoftUi.selected);
		GameDriver.press(GameDriver.UP);
		// UP selects the slot that slotOrder gives for the current level's table column 12, and
		// DOWN from there returns to slot 0.
		assertEquals(view.slotOrder[battle.levelTable[battle.level][12]][1], view.selectedSlot);
		GameDriver.press(GameDriver.DOWN);
		assertEquals(0, view.selectedSlot);
		GameDriver.press('0');
		assertEquals(13, view.state);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(11, view.state);
		// Tab 2: the bag. A potion at full life stays, with 生命已满.
		GameDriver.press(GameDriver.RIGHT);
		assertEquals(2, view.rsoftUi.selected);
		assertEquals(5, view.items.size);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(1, view.itemMenuKind);
		GameDriver.press(GameDriver.FIRE);
		// At full life the potion is refused with popup 15, and the bag keeps all 5 items.
		assertEquals(15, view.popupType);
		assertEquals(5, view.items.size);
		GameDriver.settle();
		battle.hero.hp = 100;
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(-2, view.popupType);
		// With hp at 100 the potion heals a fifth of stats[3] and is used up, leaving 4 items.
		assertEquals(100 + battle.stats[3] / 5, battle.hero.hp);
		assertEquals(4, view.items.size);
		GameDriver.settle();
		// The life source and the rage source raise the maxima by 50.
		int life = battle.hero.maxHp;
		int rage = battle.hero.maxRage;
		GameDriver.press(GameDriver.UP);
		GameDriver.press(GameDriver.UP);
		assertEquals(22, ((Item) view.items.get(view.cursorIndex)).type);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.FIRE);
		// Type 22 gives popup 13 and maxHp + 50; the cursor then rests on type 23, which gives
		// popup 14 and maxRage + 50.
		assertEquals(13, view.popupType);
		assertEquals(life + 50, battle.hero.maxHp);
		GameDriver.settle();
		assertEquals(23, ((Item) view.items.get(view.cursorIndex)).type);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(14, view.popupType);
		assertEquals(rage + 50, battle.hero.maxRage);
		GameDriver.settle();
		// The choice's second entry discards.
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.RIGHT);
		assertEquals(1, view.subCursor);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(12, view.popupType);
		// The potion, the two sources and the discard take 5 items down to 1.
		assertEquals(1, view.items.size);
		GameDriver.settle();
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(6, view.state);
		// Closing the status screen leaves nothing on the state stack.
		assertTrue(view.stateStack.top < 0);
	}
}
