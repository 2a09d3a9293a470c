/*
 * Checks the hero's death on the map: he wakes in stage 22 in state 6 with 30 % of his life and
 * his level's rage, even when killed mid-jump.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeathTest {

	@Test
	public void aFallenHeroWakesInTheLastTownWithAThirdOfLife() {
		GameView view = GameDriver.view();
		GameDriver.enterMap();
		Actor hero = view.battle.hero;
		hero.hp = 1;
		// Leaving state 8 ends the wait.
		for (int i = 0; i < 400 && view.state == 8; i++) {
			GameDriver.frames(1);
		}
		assertEquals(Actor.DEAD, hero.action);
		GameDriver.settle();
		assertEquals(6, view.state);
		assertEquals(22, view.stage);
		// With maxHp 500 this expects 150.
		assertEquals(hero.maxHp * 30 / 100, hero.hp);
		assertEquals(view.battle.levelTable[view.battle.level][7], hero.rage);
	}

	@Test
	public void aHeroKilledInTheAirLandsDead() {
		GameView view = GameDriver.view();
		GameDriver.enterMap();
		Actor hero = view.battle.hero;
		// 2 puts the hero in the air, so the death below starts above the ground.
		GameDriver.press('2');
		assertTrue(hero.y < MapView.GROUND);
		// The blow that ends him, as Battle.hit deals it at 0 life.
		hero.hp = 0;
		hero.setAction(Actor.DEAD, false, true);
		GameDriver.frames(8);
		assertEquals(MapView.GROUND, hero.y);
		assertEquals(Actor.DEAD, hero.action);
		assertTrue(GameDriver.waitState(6));
		assertEquals(22, view.stage);
	}
}
