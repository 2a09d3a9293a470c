package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

	@Test
	public void newGameWithoutASaveShowsTheIntroThenTheFirstStage() {
		GameView view = GameDriver.view();
		GameDriver.openTitleEntry(0);
		// A new game is started over an earlier test's save.
		if (view.confirmActive) {
			GameDriver.press(GameDriver.FIRE);
		}
		assertTrue(GameDriver.waitState(4));
		assertEquals(0, view.introPage);
		// The first line shows after 10 frames; 0 jumps near the page's end, again skips it.
		GameDriver.frames(12);
		assertTrue(view.introTimer > 10);
		GameDriver.press('0');
		assertEquals(55, view.introTimer, 2);
		GameDriver.press('0');
		assertEquals(1, view.introPage);
		for (int i = 0; i < 6 && view.state == 4; i++) {
			GameDriver.press('0');
		}
		assertEquals(6, view.state);
		assertEquals(22, view.stageCode);
		assertEquals(22, view.stage);
		assertEquals(10, view.battle.level);
		assertEquals(3, view.items.size);
		assertEquals(4, view.itemShopItems.size);
		assertEquals(240, GameDriver.player().x, 240);
		assertEquals(view.battle.hero.maxHp, view.battle.hero.hp);
	}

	@Test
	public void withASaveNewGameAsksBeforeStartingOver() {
		GameView view = GameDriver.view();
		GameDriver.newGame();
		// Arriving in the village saves by itself.
		GameDriver.toVillage();
		assertEquals(0, view.stage);
		assertEquals(1, view.hasSave);
		// A gem in a slot and a life potion drunk in this game.
		view.battle.slots[0] = new int[] { 0, 7, 47 };
		view.battle.bonusStats[2] = 50;
		GameDriver.toTitle();
		assertEquals(6, view.menuCursor);
		GameDriver.openTitleEntry(0);
		assertTrue(view.confirmActive);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertFalse(view.confirmActive);
		assertEquals(5, view.state);
		GameDriver.press(GameDriver.FIRE);
		assertTrue(view.confirmActive);
		GameDriver.press(GameDriver.FIRE);
		assertTrue(GameDriver.waitState(4));
		// The new game wrote every record afresh: no save until the next one, and nothing of the
		// old game stays in the slots.
		assertEquals(0, view.hasSave);
		assertEquals(-1, view.battle.slots[0][0]);
		assertEquals(0, view.battle.bonusStats[2]);
	}
}
