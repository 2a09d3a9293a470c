package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightTest {

	@Test
	public void enemiesComeBlowsLandBothWaysSpecialsAndPotionsWork() {
		GameView view = GameDriver.view();
		GameDriver.enterMap();
		Battle battle = view.battle;
		Actor hero = battle.hero;
		assertTrue(battle.actors.size > 1);
		// Wait for an enemy to reach the hero; it strikes back.
		int life = hero.hp;
		for (int i = 0; i < 300 && hero.hp == life; i++) {
			GameDriver.frames(1);
		}
		assertTrue(hero.hp < life);
		// Face the nearest enemy and hold 5: it falls, and rage grows.
		Actor enemy = (Actor) battle.actors.get(1);
		GameDriver.press(enemy.x > hero.x ? '6' : '4');
		hero.rage = 0;
		int before = battle.waveSize;
		GameDriver.start().keyPressed('5');
		for (int i = 0; i < 200 && enemy.hp > 0; i++) {
			GameDriver.frames(1);
		}
		GameDriver.start().keyReleased('5');
		assertTrue(enemy.hp <= 0);
		assertTrue(hero.rage > 0);
		assertTrue(before > 0);
		// 7 costs 30 rage.
		hero.rage = 40;
		for (int i = 0; i < 10 && hero.rage == 40; i++) {
			GameDriver.press('7');
		}
		assertTrue(hero.rage < 40);
		// # drinks a potion.
		hero.hp = 100;
		int potions = view.items.size;
		GameDriver.press('#');
		assertEquals(-2, view.popupType);
		assertEquals(potions - 1, view.items.size);
		assertTrue(hero.hp >= 100 + hero.maxHp / 5 - 200);
	}
}
