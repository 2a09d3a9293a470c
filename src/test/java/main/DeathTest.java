package main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeathTest {

	@Test
	public void aFallenHeroWakesInTheLastTownWithAThirdOfLife() {
		GameView view = GameDriver.view();
		GameDriver.enterMap();
		Actor hero = view.battle.hero;
		hero.hp = 1;
		for (int i = 0; i < 400 && view.state == 8; i++) {
			GameDriver.frames(1);
		}
		assertEquals(Actor.DEAD, hero.action);
		GameDriver.settle();
		assertEquals(6, view.state);
		assertEquals(22, view.stage);
		assertEquals(hero.maxHp * 30 / 100, hero.hp);
		assertEquals(view.battle.levelTable[view.battle.level][7], hero.rage);
	}
}
