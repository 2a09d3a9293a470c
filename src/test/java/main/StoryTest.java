/*
 * Covers the scripted story: the opening scene's map card and green objective text, the prologue
 * up to section 4, a prompt answered two ways, and the weapon hand-over in section 10. Sections
 * and nodeStates are set directly before the player walks to the spot that runs a script.
 * closeMessages then pages the messages until scriptRunning ends.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StoryTest {

	@Test
	public void theOpeningSceneShowsItsCardAndEndsOnTheTitle() {
		GameView view = GameDriver.view();
		GameScreen screen = GameDriver.start();
		GameDriver.waitState(2);
		GameDriver.press(GameDriver.RIGHT_SOFT);
		assertTrue(GameDriver.waitState(3));
		// Waits up to 40 frames for upperAlpha to reach 255, so the card is fully drawn before
		// mapName and the green pixels are checked.
		for (int i = 0; i < 40 && screen.upperAlpha < 255; i++) {
			GameDriver.frames(1);
		}
		assertTrue(screen.mapName != null);
		assertTrue(green(screen) > 0);
		int offset = screen.storyOffset;
		assertTrue(GameDriver.waitState(5));
		// The offset read while the card showed is at least its value once the title is reached.
		assertTrue(offset >= screen.storyOffset);
		assertNull(screen.mapName);
		assertEquals(-1, view.battle.scriptIndex);
	}

	@Test
	public void thePrologueLeadsThroughSectionTwoToTheVillageAtLevelZero() {
		GameView view = GameDriver.view();
		GameDriver.toTitle();
		GameDriver.newGame();
		GameDriver.walk(GameDriver.RIGHT, 472);
		GameDriver.settle();
		assertEquals(0, view.section);
		// Arriving on the map shows the objective; 5 pages and closes it.
		GameDriver.frames(3);
		assertTrue(view.battle.scriptRunning);
		GameDriver.closeMessages();
		assertTrue(!view.battle.scriptRunning);
		GameDriver.goToArea(48, 2);
		// With target hp at 10, the fight ends the prologue, which lands in the village at level 0
		// with 300 gold.
		view.battle.target.hp = 10;
		GameDriver.fight(view.battle.target);
		GameDriver.closeMessages();
		GameDriver.settle();
		assertEquals(6, view.state);
		assertEquals(0, view.stage);
		assertEquals(0, view.battle.level);
		assertEquals(300, view.gold);
		GameDriver.closeMessages();
		assertEquals(3, view.section);
		// Section 3 is fulfilled in the forest east of the village: its teleport point opens.
		GameDriver.walk(GameDriver.UP, 240);
		GameDriver.start().keyPressed(GameDriver.RIGHT);
		for (int i = 0; i < 200 && view.state != 8; i++) {
			GameDriver.frames(1);
		}
		GameDriver.start().keyReleased(GameDriver.RIGHT);
		for (int i = 0; i < 60 && view.popupType != 7; i++) {
			GameDriver.frames(1);
		}
		assertEquals(7, view.popupType);
		// Popup 7 and nodeStates[2] set to 1 mark the forest's teleport point opening; the
		// messages that follow move the section to 4.
		assertEquals(1, view.battle.nodeStates[2]);
		GameDriver.closeMessages();
		assertEquals(4, view.section);
	}

	@Test
	public void aPromptGoesOnByItsAnswer() {
		GameView view = GameDriver.view();
		GameDriver.toTitle();
		GameDriver.newGame();
		view.section = 21;
		// Section 21 with node 5 open lets teleport(5) reach stage 5, where the prompt is.
		view.battle.nodeStates[5] = 1;
		GameDriver.toVillage();
		GameDriver.teleport(5);
		assertEquals(5, view.stage);
		GameDriver.walk(GameDriver.UP, 290);
		GameDriver.walk(GameDriver.RIGHT, 380);
		GameDriver.press(GameDriver.UP);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(-9, GameDriver.start().messageOffset);
		GameDriver.press(GameDriver.RIGHT);
		assertEquals(1, view.promptChoice);
		// Answering with entry 1 ends the script and leaves section 21; talking again and
		// confirming the default moves it to 22.
		GameDriver.press(GameDriver.FIRE);
		assertEquals(21, view.section);
		assertTrue(!view.battle.scriptRunning);
		GameDriver.press(GameDriver.FIRE);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(22, view.section);
		GameDriver.closeMessages();
		assertTrue(!view.battle.scriptRunning);
	}

	@Test
	public void sectionTenHandsOverTheWeaponWithItsEffect() {
		GameView view = GameDriver.view();
		GameDriver.toTitle();
		GameDriver.newGame();
		view.section = 10;
		GameDriver.toVillage();
		// Level is set to 0 after arriving, so the hand-over's jump to level 2 shows.
		view.battle.level = 0;
		GameDriver.walk(GameDriver.UP, 240);
		GameDriver.walk(GameDriver.RIGHT, 400);
		GameDriver.walk(GameDriver.UP, 126);
		GameDriver.settle();
		assertEquals(3, view.stage);
		GameDriver.walk(GameDriver.LEFT, 60);
		GameDriver.walk(GameDriver.UP, 200);
		GameDriver.press(GameDriver.FIRE);
		assertEquals(24, view.state);
		// The hand-over sets level 2 right away in state 24; state 22 follows, with the section at
		// 11.
		assertEquals(2, view.battle.level);
		assertTrue(GameDriver.waitState(22));
		assertEquals(11, view.section);
		GameDriver.press(GameDriver.LEFT_SOFT);
		assertEquals(6, view.state);
		GameDriver.closeMessages();
		assertTrue(!view.battle.scriptRunning);
	}

	/**
	 * Counts the pixels of the objective colour (green) in one painted frame.
	 */
	private static int green(GameScreen screen) {
		Image image = Image.createImage(240, 320);
		screen.paint(image.getGraphics());
		int[] rgb = new int[240 * 320];
		image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
		int count = 0;
		for (int i = 0; i < rgb.length; i++) {
			// The mask 0xff00ff keeps only red and blue, which must be zero, and bits 8 to 15 hold
			// green, which must exceed 100. For example, 0x00c800 counts but 0x10c800 does not.
			if ((rgb[i] & 0xff00ff) == 0 && (rgb[i] >> 8 & 0xff) > 100) {
				count++;
			}
		}
		return count;
	}
}
