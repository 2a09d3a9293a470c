/*
 * Drives the item shop and the gem shop by keys. After each purchase or sale it checks the popup
 * type, the gold and the bag size. Every step leaves a popup that settle clears before the next
 * key is pressed.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest {

	@Test
	public void itemShopBuysAndSellsAndRefuses() {
		GameView view = GameDriver.view();
		GameDriver.enterShop(false);
		assertEquals(10, view.state);
		assertEquals(0, view.dealUi.selected);
		// No gold: the potion at 80 is refused.
		GameDriver.press(GameDriver.FIRE);
		assertEquals(3, view.popupType);
		assertEquals(3, view.items.size);
		GameDriver.settle();
		view.gold = 1000;
		GameDriver.press(GameDriver.FIRE);
		assertEquals(1, view.popupType);
		// 1000 − 80 = 920, and one item is added to the bag.
		assertEquals(920, view.gold);
		assertEquals(4, view.items.size);
		GameDriver.settle();
		// The life source (type 22) costs more each time it is bought.
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		// The entry two rows down costs 500 this time, so 920 − 500 = 420. Its listed price then
		// rises to 1000 for the next purchase.
		assertEquals(420, view.gold);
		assertEquals(1000, ((Item) view.itemShopItems.get(2)).price);
		GameDriver.settle();
		// Tab 1 is the bag: selling asks first, then pays the sell price.
		GameDriver.press(GameDriver.RIGHT);
		assertEquals(1, view.dealUi.selected);
		assertEquals(0, view.cursorIndex);
		GameDriver.press(GameDriver.FIRE);
		assertTrue(view.sellConfirm);
		// The right soft key cancels the confirm and leaves the bag at 5; the left soft key,
		// pressed next, confirms the sale.
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertFalse(view.sellConfirm);
		assertEquals(5, view.items.size);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(4, view.popupType);
		assertEquals(8, view.saleGold);
		// The sell price 8 lands in saleGold and in gold: 420 + 8 = 428.
		assertEquals(428, view.gold);
		assertEquals(4, view.items.size);
		GameDriver.settle();
		// A key item cannot be sold.
		((Item) view.items.get(0)).type = 26;
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(5, view.popupType);
		assertEquals(4, view.items.size);
		GameDriver.settle();
		// A full bag refuses a purchase and keeps the gold.
		GameDriver.press(GameDriver.LEFT);
		GameDriver.fillBag();
		GameDriver.press(GameDriver.FIRE);
		assertEquals(2, view.popupType);
		assertEquals(428, view.gold);
		GameDriver.settle();
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(6, view.state);
	}

	@Test
	public void gemShopSellsTheGemsOfItsTown() {
		GameView view = GameDriver.view();
		GameDriver.enterShop(true);
		assertEquals(18, view.state);
		assertEquals(6, view.gemShopItems.size);
		Item gem = (Item) view.gemShopItems.get(0);
		assertEquals(0, gem.type);
		assertEquals(7, gem.level);
		// At 500 gold the 490 gem leaves 10, too little for a second one, so the next FIRE gets
		// popup 3, as the item shop did.
		assertEquals(490, gem.price);
		view.gold = 500;
		GameDriver.press(GameDriver.FIRE);
		assertEquals(1, view.popupType);
		assertEquals(10, view.gold);
		Item bought = (Item) view.items.get(view.items.size - 1);
		assertEquals(0, bought.type);
		assertEquals(7, bought.level);
		GameDriver.settle();
		GameDriver.press(GameDriver.FIRE);
		assertEquals(3, view.popupType);
		GameDriver.settle();
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(6, view.state);
	}
}
