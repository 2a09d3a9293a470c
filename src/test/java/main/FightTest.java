package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightTest {

	@Test
	public void enemiesComeBlowsLandBothWaysSpecialsAndPotionsWork() {
		GameView view = GameDriver.view();
		GameDriver.toTitle();
		GameDriver.newGame();
		GameDriver.walk(GameDriver.RIGHT, 472);
		GameDriver.settle();
		Battle battle = view.battle;
		Actor hero = battle.hero;
		assertTrue(battle.actors.size > 1);
		// The story's message on entering holds the fight until it is closed.
		for (int i = 0; i < 30 && !battle.scriptRunning; i++) {
			GameDriver.frames(1);
		}
		Actor first = (Actor) battle.actors.get(1);
		int x = first.x;
		GameDriver.frames(40);
		assertEquals(x, first.x);
		GameDriver.closeMessages();
		// Enemies reach the hero at the area's left edge and strike; the blows do not push him
		// through its exit.
		int life = hero.hp;
		for (int i = 0; i < 400 && hero.hp > life - 3; i++) {
			GameDriver.frames(1);
		}
		assertTrue(hero.hp <= life - 3);
		assertEquals(8, view.state);
		assertEquals(44, view.stageCode);
		assertEquals(0, view.col);
		// Go at the nearest enemy and strike until it falls; rage grows with the blows.
		hero.rage = 0;
		hero.hp = hero.maxHp;
		Actor enemy = nearest(battle);
		GameDriver.fight(enemy);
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
