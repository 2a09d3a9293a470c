/*
 * Sets battle and view fields directly, then calls recalc, refreshStats, checkEquipSlot and the
 * static expForLevel, and pins each result to fixed numbers.
 */
package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rules the item screens rest on: stats from the level table and the bonuses, the slot fit
 * codes, and the exp thresholds.
 */
public class ItemRulesTest {

	@Test
	public void statsAddFlatBonusesThenTheirPercentages() {
		GameDriver.toTitle();
		Battle battle = GameDriver.view().battle;
		battle.level = 2;
		battle.bonus = new int[12];
		battle.bonusStats = new int[4];
		battle.bonus[0] = 6;
		battle.bonus[11] = 50;
		battle.bonus[3] = 20;
		battle.bonus[10] = 10;
		battle.bonus[6] = 25;
		battle.bonusStats[2] = 50;
		battle.bonusStats[3] = 50;
		battle.hero.hp = 5000;
		battle.recalc();
		// The expected 24 plus bonus[0]'s 6 is raised by 50 percent: (24 + 6) * 3 / 2 = 45.
		assertEquals((24 + 6) * 3 / 2, battle.stats[0]);
		assertEquals(12, battle.stats[1]);
		// 330 + 20 = 350 from the flat bonus; ten percent of 350 adds 35, and bonusStats[2]'s 50
		// is added outside the percentage, giving 435.
		assertEquals(330 + 20 + 50 + 35, battle.stats[3]);
		assertEquals(25, battle.stats[6]);
		// recalc copies stats[3] into maxHp and brings hp down from 5000 to it.
		assertEquals(battle.stats[3], battle.hero.maxHp);
		assertEquals(battle.hero.maxHp, battle.hero.hp);
		assertEquals(120 + 50, battle.hero.maxRage);
		battle.hero.rage = 0;
		battle.refreshStats();
		// refreshStats refills rage from 0 to maxRage, 120 + 50 = 170.
		assertEquals(170, battle.hero.rage);
	}

	@Test
	public void slotFitCodes() {
		GameDriver.toTitle();
		GameView view = GameDriver.view();
		view.inlayItems.clear();
		view.checkEquipSlot();
		assertEquals(3, view.inlayError);
		Item item = new Item();
		item.type = 21;
		view.inlayItems.add(item);
		view.cursorIndex = 0;
		view.checkEquipSlot();
		assertEquals(2, view.inlayError);
		item.type = 5;
		view.selectedSlot = 5;
		view.checkEquipSlot();
		assertEquals(-1, view.inlayError);
		item.type = 3;
		view.checkEquipSlot();
		assertEquals(0, view.inlayError);
		// The code depends on the pairing, not on the type alone: type 3 gives 0 with selectedSlot
		// 5 but -1 with selectedSlot 3.
		view.selectedSlot = 3;
		view.checkEquipSlot();
		assertEquals(-1, view.inlayError);
	}

	@Test
	public void expThresholdsGrowWithTheLevel() {
		// Only these four values are pinned; levels 2, 3 and 10 fit 100·n² − 50, but level 0 gives
		// 50.
		assertEquals(50, GameView.expForLevel(0));
		assertEquals(350, GameView.expForLevel(2));
		assertEquals(850, GameView.expForLevel(3));
		assertEquals(9950, GameView.expForLevel(10));
	}
}
