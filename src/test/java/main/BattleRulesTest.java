/*
 * Tests for damage, drops and map exits, driven through GameDriver on the running game; each sets
 * up the battle state it needs and asserts on actor and view fields.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The rules the fighting rests on: damage, criticals and shields, drop rolls against the odds,
 * and exits the story has not opened.
 */
public class BattleRulesTest {

	@Test
	public void damageIsAttackLessHalfTheDefenceDoubledByACritical() {
		GameDriver.toTitle();
		Battle battle = GameDriver.view().battle;
		// At the title no actors list may exist yet, so one is made for strike to search.
		if (battle.actors == null) {
			battle.actors = new unnamed.ObjectList();
		}
		battle.clearEnemies();
		battle.hero.x = 100;
		battle.hero.y = MapView.GROUND;
		battle.hero.facingRight = true;
		battle.stats[0] = 100;
		battle.stats[2] = 0;
		Actor soldier = enemy(battle, 0, 130, 20);
		Actor shield = enemy(battle, 3, 120, 20);
		Actor behind = enemy(battle, 0, 70, 20);
		// With attack 100 and defence 20, the soldier in front loses 100 - 20 / 2 = 90, the shield
		// enemy a quarter of that (22), and the one behind the hero nothing.
		battle.strike(40, 100, false, false, 0);
		assertEquals(1000 - 90, soldier.hp);
		assertEquals(1000 - 90 / 4, shield.hp);
		assertEquals(1000, behind.hp);
		battle.stats[2] = 100;
		// With stats[2] at 100 and both flags set, every enemy, the one behind too, is expected to
		// lose a flat 180.
		battle.strike(40, 100, true, true, 0);
		assertEquals(1000 - 90 - 180, soldier.hp);
		assertEquals(1000 - 90 / 4 - 180, shield.hp);
		assertEquals(1000 - 180, behind.hp);
		battle.clearEnemies();
	}

	private static Actor enemy(Battle battle, int kind, int x, int defence) {
		Actor enemy = new Actor();
		enemy.kind = (byte) kind;
		// Life 1000 keeps every expected loss above zero, so the asserts read the losses directly.
		enemy.hp = 1000;
		enemy.defence = (short) defence;
		enemy.x = x;
		enemy.y = MapView.GROUND;
		enemy.facingRight = false;
		battle.actors.add(enemy);
		return enemy;
	}

	@Test
	public void dropsRollAgainstTheOddsOfTheArea() {
		GameView view = GameDriver.view();
		GameDriver.enterMap();
		Battle battle = view.battle;
		battle.bonus[4] = 400;
		battle.bonus[6] = 100;
		battle.recalc();
		short[][] odds = unnamed.Tools.loadShortTable("/odds.thumb")[view.row][view.col];
		for (int i = 0; i < 30; i++) {
			view.rollDrops();
			// The drop stone makes the gem source hit every time.
			assertNotNull(view.dropResults[2]);
			assertTrue(view.dropResults[2][0] < 4);
			short[] gold = view.dropResults[0];
			if (gold != null) {
				assertEquals(24, gold[0]);
				// Gold lies between odds × 3 / 5 × 2 and odds × 2 in integer steps: odds 50 gives
				// 60 to 100.
				assertTrue(gold[1] >= odds[0][2] * 3 / 5 * 2 && gold[1] <= odds[0][2] * 2);
			}
		}
	}

	@Test
	public void anExitBeyondTheStoryTurnsTheHeroBack() {
		GameView view = GameDriver.view();
		GameDriver.enterMap();
		GameDriver.goToArea(24, 4);
		Actor hero = view.battle.hero;
		view.battle.bossAlive = false;
		hero.x = 955;
		GameDriver.frames(2);
		assertEquals(18, view.popupType);
		assertEquals(4, view.col);
		assertEquals(24, view.stageCode);
		assertTrue(hero.x <= 950);
	}
}
