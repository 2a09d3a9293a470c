package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The rules the town jobs rest on: exits the story has not opened, and the records a new game
 * writes.
 */
public class TownRulesTest {

	@Test
	public void anExitBeyondTheStoryTurnsThePlayerBack() {
		GameView view = GameDriver.view();
		GameDriver.toTitle();
		GameDriver.newGame();
		GameDriver.teleport(1);
		GameDriver.walk(GameDriver.UP, 240);
		GameDriver.start().keyPressed(GameDriver.RIGHT);
		for (int i = 0; i < 80 && !view.popupActive; i++) {
			GameDriver.frames(1);
		}
		GameDriver.start().keyReleased(GameDriver.RIGHT);
		assertTrue(view.popupActive);
		assertEquals(18, view.popupType);
		assertFalse(view.menu.transitioning);
		assertFalse(view.fading);
		assertEquals(0, view.stage);
		assertTrue(GameDriver.player().x < 470);
	}

	@Test
	public void aNewGameRewritesTheSavedRecords() throws Exception {
		GameView view = GameDriver.view();
		GameDriver.toTitle();
		GameDriver.newGame();
		view.gold = 500;
		view.section = 4;
		// Arriving in the village saves.
		GameDriver.teleport(1);
		assertEquals(500, readInt(17));
		GameDriver.toTitle();
		GameDriver.newGame();
		assertEquals(0, record(1)[0]);
		assertEquals(0, readInt(17));
		assertEquals(0, record(4)[0]);
		assertEquals(22, record(5)[0]);
		assertEquals(10, record(6)[0]);
		assertEquals(0, readInt(25));
		assertEquals(15, record(21).length);
	}

	private static byte[] record(int id) throws Exception {
		RecordStore store = RecordStore.openRecordStore("daohun2_qq", false);
		byte[] data = store.getRecord(id);
		store.closeRecordStore();
		return data;
	}

	private static int readInt(int id) throws Exception {
		byte[] data = record(id);
		return (data[0] & 0xff) << 24 | (data[1] & 0xff) << 16 | (data[2] & 0xff) << 8 | data[3] & 0xff;
	}
}
