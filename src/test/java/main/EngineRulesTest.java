/*
 * Unit checks of the engine helpers: Keys, StateStack, ObjectList and Tools.loadShorts are called
 * directly, while the panel test needs the running game's view to load panels.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.Keys;
import unnamed.ObjectList;
import unnamed.StateStack;
import unnamed.Tools;
import unnamed.UiNode;

/**
 * The rules the title and menu jobs rest on: key masks, the state stack, list capacity, the
 * data files and tab scrolling.
 */
public class EngineRulesTest {

	@Test
	public void keyMasksFollowTheBitTable() {
		Keys.clear();
		Keys.keyPressed('5');
		// pressed sees a key only after advance has taken it in.
		Keys.advance();
		assertTrue(Keys.pressed(327712));
		assertTrue(Keys.pressed(262176));
		assertFalse(Keys.pressed(65536));
		Keys.keyReleased('5');
		Keys.advance();
		assertFalse(Keys.pressed(327712));
		// With two keys held, masks for each are tested in the same frame.
		Keys.keyPressed(-6);
		Keys.keyPressed(-1);
		Keys.advance();
		assertTrue(Keys.pressed(65536));
		assertTrue(Keys.pressed(196608));
		assertTrue(Keys.pressed(4100));
		assertFalse(Keys.pressed(131072));
		Keys.keyReleased(-6);
		// A held key repeats after five frames and is down until released.
		for (int i = 0; i < 4; i++) {
			Keys.advance();
		}
		assertTrue(Keys.repeated(4100, 5));
		assertFalse(Keys.repeated(65536, 5));
		assertTrue(Keys.down(4100));
		Keys.releaseAll();
		Keys.advance();
		assertFalse(Keys.down(4100));
		assertFalse(Keys.repeated(4100, 5));
		// clear() drops a press that has not been seen yet.
		Keys.keyPressed('0');
		Keys.clear();
		Keys.advance();
		assertFalse(Keys.pressed(1));
		Keys.keyPressed('#');
		Keys.keyPressed(-5);
		Keys.advance();
		assertTrue(Keys.pressed(1 << 11));
		assertTrue(Keys.pressed(1 << 18));
		Keys.releaseAll();
	}

	@Test
	public void stateStackReturnsInReverseOrder() {
		StateStack stack = new StateStack(20);
		// top is the index of the top entry, -1 when empty, so after two pops of three it is 0.
		assertEquals(-1, stack.top);
		stack.push(6);
		stack.push(11);
		stack.push(16);
		assertEquals(16, stack.pop());
		assertEquals(11, stack.pop());
		assertEquals(0, stack.top);
		assertEquals(6, stack.pop());
		assertEquals(-1, stack.top);
	}

	@Test
	public void listKeepsItsCapacityAndShiftsOnRemove() {
		ObjectList list = new ObjectList(3);
		assertEquals(3, list.free());
		list.add("a");
		list.add("b");
		list.add("c");
		// The fourth add overflows the fixed capacity of 3 and is dropped, so size stays 3.
		list.add("d");
		assertEquals(3, list.size);
		assertEquals(0, list.free());
		// Removing index 0 shifts the rest left and nulls the freed last slot.
		list.remove(0);
		assertEquals("b", list.get(0));
		assertEquals("c", list.get(1));
		assertNull(list.items[2]);
		list.clear();
		assertEquals(0, list.size);
		assertEquals(3, list.items.length);
		// clear keeps the array, and the no-argument list holds 40.
		assertEquals(40, new ObjectList().items.length);
	}

	@Test
	public void dataFilesReadAsTheirTables() {
		// Reads a table of 12 rows of 5 shorts; each row's fourth and fifth values must be
		// positive.
		short[][] clips = Tools.loadShorts(12, 5, "/weapon/7.mou");
		// Clips 10 and 11 are the old and new weapon, images 1 and 2.
		assertEquals(1, clips[10][0]);
		assertEquals(2, clips[11][0]);
		assertEquals(9, Tools.loadShorts(9, 5, "/menu/0.mou").length);
		for (int i = 0; i < clips.length; i++) {
			assertTrue(clips[i][3] > 0 && clips[i][4] > 0);
		}
	}

	@Test
	public void panelsLoadAndTabsScroll() {
		GameView view = GameDriver.view();
		GameDriver.toTitle();
		String[] names = { "RsoftUi", "LsoftUi", "ItemIntroUi", "PitchOnUi1", "PitchOnUi2",
				"BottomBorderUi", "MiddleBorderUi", "MiddleCueUi", "CeasisUi", "DealUi", "InlayUi",
				"PfightUi", "EfightUi", "PEfightUi", "HelpUi", "NeatenUi" };
		for (int i = 0; i < names.length; i++) {
			assertNotNull(names[i], view.loadUiNode(names[i]));
		}
		UiNode help = view.loadUiNode("HelpUi");
		// clearImage and setImage must find the labels by tag in the loaded tree.
		GameView.clearImage(help, "label28");
		GameView.setImage(help, "label35", view.letterImages[26]);
		assertNotNull(help.find("label30"));
		UiNode deal = view.loadUiNode("DealUi");
		// scroll(0) changes nothing; DealUi has two tabs, so 8 goes 0 to 1 and back to 0, and 4
		// wraps (0 + 2 - 1) % 2 to 1.
		deal.scroll(0);
		assertEquals(0, deal.selected);
		deal.scroll(8);
		assertEquals(1, deal.selected);
		deal.scroll(8);
		assertEquals(0, deal.selected);
		deal.scroll(4);
		assertEquals(1, deal.selected);
		UiNode status = view.loadUiNode("RsoftUi");
		// RsoftUi has three tabs: 4 from 0 gives (0 + 3 - 1) % 3 = 2, and 8 then gives (2 + 1) % 3
		// = 0.
		status.scroll(4);
		assertEquals(2, status.selected);
		status.scroll(8);
		assertEquals(0, status.selected);
	}
}
