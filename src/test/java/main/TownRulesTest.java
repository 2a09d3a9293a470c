package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.Tools;

/**
 * The rules the town jobs rest on: exits the story has not opened, where doors and exits put
 * the player, and the records a new game writes.
 */
public class TownRulesTest {

	@Test
	public void anExitBeyondTheStoryTurnsThePlayerBack() {
		GameView view = GameDriver.view();
		GameDriver.toTitle();
		GameDriver.newGame();
		GameDriver.toVillage();
		GameDriver.walk(GameDriver.UP, 240);
		GameDriver.start().keyPressed(GameDriver.RIGHT);
		for (int i = 0; i < 80 && !view.popupActive; i++) {
			GameDriver.frames(1);
		}
		GameDriver.start().keyReleased(GameDriver.RIGHT);
		assertTrue(view.popupActive);
		assertEquals(18, view.popupType);
		assertFalse(view.townView.transitioning);
		assertFalse(view.fading);
		assertEquals(0, view.stage);
		assertTrue(GameDriver.player().x < 470);
	}

	/**
	 * Every exit into a town puts the player inside it, on free ground: outside every block
	 * that stands in the way (as TownView.walk sees it) and outside every exit of that town.
	 */
	@Test
	public void everyArrivalInATownIsOnFreeGround() {
		for (int from = 0; from < 23; from++) {
			short[] data = Tools.readNumbers("/town/" + from + ".txt");
			int at = 5 + data[4] * 5;
			for (int i = 0; i < data[at]; i++) {
				int exit = at + 1 + i * 9;
				if (data[exit + 4] < 23) {
					assertTrue("town " + from + ", exit " + i, free(data[exit + 4], data[exit + 6], data[exit + 7]));
				}
			}
		}
	}

	private static boolean free(int stage, int x, int y) {
		short[] data = Tools.readNumbers("/town/" + stage + ".txt");
		boolean free = x >= 8 && x <= data[0] - 8 && y >= 8 && y <= data[1] - 2;
		int at = 5;
		for (int i = 0; i < data[4]; i++, at += 5) {
			free &= data[at + 4] == 1 || x <= data[at] - 8 || x >= data[at] + data[at + 2] + 8
					|| y <= data[at + 1] || y >= data[at + 1] + data[at + 3];
		}
		for (int i = 0; i < data[at]; i++) {
			int exit = at + 1 + i * 9;
			free &= x < data[exit] || x >= data[exit] + data[exit + 2] || y < data[exit + 1]
					|| y >= data[exit + 1] + data[exit + 3];
		}
		return free;
	}

	@Test
	public void aNewGameRewritesTheSavedRecords() throws Exception {
		GameView view = GameDriver.view();
		GameDriver.toTitle();
		GameDriver.newGame();
		view.gold = 500;
		view.section = 4;
		// Arriving in the village saves.
		GameDriver.toVillage();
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
