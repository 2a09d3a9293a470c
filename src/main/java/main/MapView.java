package main;

import javax.microedition.lcdui.Graphics;

import unnamed.Camera;
import unnamed.Tools;

/**
 * The map stages, codes 23-48 (row = stageCode - 23), made of areas 960 px wide joined by
 * exits. Each map comes from /map/<row>.txt: its music index, 1 where the world map cannot be
 * opened (0 elsewhere), its area count, then per area the 13 numbers of areas[area][0], [1] and
 * [2] in order.
 */
final class MapView {

	/**
	 * Sky and ground colours the map files index.
	 */
	static final int[] palette = { 0x000000, 0x8fb8d8, 0x4f7a3a, 0x2f5a2a, 0x6a6a78,
			0x55504a, 0xd8e0ea, 0xb8c4d0, 0xd8b070, 0xa0703a, 0x281838, 0x302040, 0x401010,
			0x601818 };

	/**
	 * Ground line: actors stand with their feet at this y.
	 */
	static final int GROUND = 280;

	GameView view;

	/**
	 * [area][0] exits {left, right, left arrival area, right arrival area, left gate, right
	 * gate}: an exit is an area index, -1 a wall, or 100 + the stage code it leaves for
	 * (arriving in its arrival area when that is a map); the gate is the section the story must
	 * have reached. [area][1] {type (1 normal, 2 fight mode, 3 boss), start (1 for the area a
	 * teleport arrives in), start x, start y, entry x}; [area][2] {sky, ground} colours.
	 */
	short[][][] areas;

	/**
	 * The exit just taken: 0 left, 1 right.
	 */
	int exitIndex = 1;

	int musicIndex;

	/**
	 * The world map cannot be opened on this map (popup 8).
	 */
	boolean worldMapBlocked;

	boolean bossMode;

	boolean paused;

	MapView(GameView view) {
		this.view = view;
	}

	final void load() {
		short[] data = Tools.readNumbers("/map/" + view.row + ".txt");
		musicIndex = data[0];
		worldMapBlocked = data[1] == 1;
		areas = new short[data[2]][][];
		int at = 3;
		for (int i = 0; i < areas.length; i++) {
			areas[i] = new short[3][];
			areas[i][0] = copy(data, at, 6);
			areas[i][1] = copy(data, at + 6, 5);
			areas[i][2] = copy(data, at + 11, 2);
			at += 13;
		}
		view.camera.setBounds(0, 0, 960, 320);
	}

	private static short[] copy(short[] data, int from, int count) {
		short[] part = new short[count];
		System.arraycopy(data, from, part, 0, count);
		return part;
	}

	final void release() {
		areas = null;
	}

	/**
	 * Walking off an edge of the area takes its exit: into the next area, or out to another
	 * stage. An exit the story has not opened yet (its gate) shows popup 18 and turns the hero
	 * back; a wall, a blow that knocks the hero to the edge, or a living boss just stops the
	 * hero.
	 */
	final void update() {
		Actor hero = view.battle.hero;
		if (view.state != 8 || view.fading) {
			return;
		}
		int side;
		if (hero.x < 10) {
			side = 0;
		} else if (hero.x > 950) {
			side = 1;
		} else {
			return;
		}
		short[] exits = areas[view.col][0];
		boolean held = hero.action == Actor.HURT || view.battle.bossAlive;
		if (held || exits[side] == -1 || view.section < exits[4 + side]) {
			if (!held && exits[side] != -1) {
				view.popupActive = true;
				view.popupType = 18;
			}
			hero.x = side == 0 ? 10 : 950;
			return;
		}
		exitIndex = side;
		if (exits[side] >= 100) {
			view.stageCode = (byte) (exits[side] - 100);
			if (view.stageCode > 22) {
				view.mapChangePending = true;
				view.arrivalAreaSet = true;
				view.arrivalArea = (byte) exits[2 + side];
			} else {
				view.townView.arrivalCode = view.row + 23;
			}
		}
		view.fading = true;
		view.fadeIn = true;
		view.fadeLevel = 0;
	}

	/**
	 * Sky, ground and posts every 120 px of the area, scrolled by the camera.
	 */
	final void renderScene() {
		Graphics g = view.canvas.graphics;
		Camera camera = view.camera;
		short[] look = areas[view.col < areas.length ? view.col : 0][2];
		g.setColor(palette[look[0]]);
		g.fillRect(0, 0, 240, GROUND);
		g.setColor(palette[look[1]]);
		g.fillRect(0, GROUND, 240, 320 - GROUND);
		for (int x = 0; x <= 960; x += 120) {
			g.fillRect(camera.toScreenX(x) - 4, GROUND - 60, 8, 60);
		}
	}
}
