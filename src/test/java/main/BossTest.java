package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BossTest {

	@Test
	public void theBossFightsAndFalls() {
		GameView view = GameDriver.view();
		GameDriver.enterMap();
		Battle battle = view.battle;
		GameDriver.goToArea(48, 2);
		assertEquals(3, view.mapView.areas[view.col][1][0]);
		assertTrue(battle.bossAlive);
		assertFalse(battle.hero.fighting);
		Actor boss = battle.target;
		assertEquals(Battle.BOSS, boss.kind);
		// The boss cannot be left behind: the area's edge holds while it lives, and its blows
		// push the hero no further.
		int life = battle.hero.hp;
		for (int i = 0; i < 400 && battle.hero.hp > life - 3; i++) {
			GameDriver.frames(1);
		}
		assertTrue(battle.hero.hp <= life - 3);
		assertTrue(battle.hero.x >= 10);
		// The hero of a new game beats the prologue's boss; a boss area rolls no drops.
		GameDriver.fight(boss);
		assertFalse(battle.bossAlive);
		for (int i = 0; i < 30 && !battle.cleared; i++) {
			GameDriver.frames(1);
		}
		assertTrue(battle.cleared);
		assertTrue(battle.hero.hp > 0);
		assertEquals(8, view.state);
	}

	@Test
	public void theFightModeDuelIsBlockedByTheBackKeyAndGivesItsStone() {
		GameView view = GameDriver.view();
		GameDriver.enterMap();
		Battle battle = view.battle;
		GameDriver.goToArea(25, 2);
		assertEquals(2, view.mapView.areas[view.col][1][0]);
		Actor champion = battle.target;
		assertEquals(Battle.CHAMPION, champion.kind);
		assertEquals(1, battle.flags[0]);
		// Holding the key away from the champion blocks every blow.
		int life = battle.hero.hp;
		int back = champion.x > battle.hero.x ? GameDriver.LEFT : GameDriver.RIGHT;
		battle.hero.x = champion.x + (back == GameDriver.LEFT ? -60 : 60);
		GameDriver.start().keyPressed(back);
		for (int i = 0; i < 80; i++) {
			battle.hero.x = champion.x + (back == GameDriver.LEFT ? -30 : 30);
			GameDriver.frames(1);
		}
		GameDriver.start().keyReleased(back);
		assertEquals(life, battle.hero.hp);
		champion.hp = 50;
		GameDriver.press(champion.x > battle.hero.x ? '6' : '4');
		GameDriver.start().keyPressed('5');
		for (int i = 0; i < 200 && view.state != 30; i++) {
			GameDriver.frames(1);
		}
		GameDriver.start().keyReleased('5');
		assertEquals(30, view.state);
		assertEquals(4, view.rewardTable[view.rewardTable.length - 1][0]);
		assertEquals(2, battle.flags[0]);
	}
}
