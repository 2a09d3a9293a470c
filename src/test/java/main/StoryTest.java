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
		for (int i = 0; i < 40 && screen.upperAlpha < 255; i++) {
			GameDriver.frames(1);
		}
		assertTrue(screen.mapName != null);
		assertTrue(green(screen) > 0);
		int offset = screen.storyOffset;
		assertTrue(GameDriver.waitState(5));
		assertTrue(offset >= screen.storyOffset);
		assertNull(screen.mapName);
		assertEquals(-1, view.battle.scriptIndex);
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
			if ((rgb[i] & 0xff00ff) == 0 && (rgb[i] >> 8 & 0xff) > 100) {
				count++;
			}
		}
		return count;
	}
}
