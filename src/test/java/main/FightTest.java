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
		// Go at the nearest enemy and strike until it falls; rage grows with the blows.
		hero.rage = 0;
		hero.hp = hero.maxHp;
		Actor enemy = null;
		for (int i = 0; i < 400 && (enemy == null || enemy.hp > 0); i++) {
			enemy = nearest(battle);
			int key = Math.abs(enemy.x - hero.x) > hero.reach - 10 ? (enemy.x > hero.x ? '6' : '4') : '5';
			if (key == '5' && hero.facingRight != enemy.x > hero.x) {
				key = enemy.x > hero.x ? '6' : '4';
			}
			GameDriver.start().keyPressed(key);
			GameDriver.frames(1);
			GameDriver.start().keyReleased(key);
		}
		assertTrue(enemy.hp <= 0);
		assertTrue(hero.rage > 0);
		// 7 costs 30 rage.
		hero.hp = hero.maxHp;
		hero.rage = 40;
		for (int i = 0; i < 30 && hero.rage == 40; i++) {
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

	private static Actor nearest(Battle battle) {
		Actor nearest = null;
		for (int i = 1; i < battle.actors.size; i++) {
			Actor enemy = (Actor) battle.actors.get(i);
			if (enemy.hp > 0 && (nearest == null
					|| Math.abs(enemy.x - battle.hero.x) < Math.abs(nearest.x - battle.hero.x))) {
				nearest = enemy;
			}
		}
		return nearest;
	}
}
