package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ForgeTest {

	@Test
	public void feedingGemsRaisesTheWeaponWithAPaidLevelUp() {
		GameView view = GameDriver.view();
		GameDriver.enterShop(true);
		Battle battle = view.battle;
		view.gold = 5000;
		for (int i = 0; i < 5; i++) {
			GameDriver.press(GameDriver.FIRE);
			GameDriver.settle();
		}
		// The save point's first entry opens the forge.
		GameDriver.press(GameDriver.RIGHT_SOFT);
		GameDriver.walk(GameDriver.DOWN, 318);
		GameDriver.settle();
		GameDriver.walk(GameDriver.DOWN, 280);
		GameDriver.walk(GameDriver.RIGHT, 300);
		battle.level = 0;
		battle.recalc();
		GameDriver.press(GameDriver.FIRE);
		assertEquals(23, view.state);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(9, view.state);
		assertEquals(5, view.forgeItems.size);
		int gain = view.expGain(0, 7);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.frames(13);
		assertEquals(gain, battle.exp);
		assertEquals(4, view.forgeItems.size);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.frames(13);
		// The third gem, the second in the list, reaches the threshold: the level-up costs 0² × 30
		// gold here.
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		assertTrue(view.upgradeConfirm);
		int exp = battle.exp + view.expGain(0, 7) - GameView.expForLevel(0);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertTrue(GameDriver.waitState(24));
		// The effect is drawn in the middle of the screen, though the village is scrolled.
		assertTrue(view.camera.offsetX > 0);
		assertTrue(GameDriver.pixel(120, 160) != 0);
		assertEquals(1, battle.level);
		assertEquals(exp, battle.exp);
		assertEquals(battle.hero.maxHp, battle.hero.hp);
		assertTrue(GameDriver.waitState(22));
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(23, view.state);
		// Before section 10 the story refuses a second level-up; afterwards it costs gold. The
		// list starts again at its first gem, as when the forge is left: the shops' shorter lists
		// share the cursor.
		GameDriver.press(GameDriver.FIRE);
		assertEquals(0, view.cursorIndex);
		battle.exp = GameView.expForLevel(1) - 1;
		GameDriver.press(GameDriver.FIRE);
		assertEquals(19, view.popupType);
		GameDriver.settle();
		view.section = 11;
		view.gold = 10;
		GameDriver.press(GameDriver.FIRE);
		assertTrue(view.upgradeConfirm);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(16, view.popupType);
		assertEquals(1, battle.level);
		assertEquals(10, view.gold);
		GameDriver.settle();
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertEquals(23, view.state);
		// The save point's second entry saves.
		GameDriver.press(GameDriver.DOWN);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.frames(12);
		assertEquals(6, view.popupType);
		assertEquals(1, view.hasSave);
	}
}
