package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ObjectList;

/**
 * The hero's weapon, stats and equip slots, the world map data, and the fighting on the maps.
 */
final class Battle {

	GameView view;

	Actor hero;

	ObjectList actors;

	/**
	 * Seven equip slots {type, level, value}; type -1 is empty. 0-3 take gems, 4-6 stones.
	 */
	int[][] slots = new int[7][];

	/**
	 * [0-3] flat attack, defence, crit, life; [4-7] drop, encounter, gold, rage percentages;
	 * [8-11] crit, defence, life, attack percentages.
	 */
	int[] bonus = new int[12];

	/**
	 * [0] saved hp, [1] saved rage, [2] added max life, [3] added max rage.
	 */
	int[] bonusStats = new int[4];

	/**
	 * attack, defence, crit, max life, drop %, encounter %, gold %, rage %.
	 */
	short[] stats = new short[8];

	byte level;

	int exp;

	/**
	 * One row per weapon level 0-10: weapon image, combo hits, skills learned, attack, defence,
	 * crit, life, rage, reach, three unused columns, and the slotOrder row.
	 */
	short[][] levelTable = {
			{ 0, 2, 1, 10, 5, 5, 200, 100, 40, 0, 0, 0, 0 },
			{ 0, 2, 1, 16, 8, 6, 260, 110, 40, 0, 0, 0, 0 },
			{ 1, 3, 1, 24, 12, 7, 330, 120, 44, 0, 0, 0, 1 },
			{ 1, 3, 2, 34, 16, 8, 410, 130, 44, 0, 0, 0, 2 },
			{ 2, 3, 2, 46, 21, 9, 500, 140, 48, 0, 0, 0, 3 },
			{ 2, 4, 2, 60, 27, 10, 600, 150, 48, 0, 0, 0, 4 },
			{ 3, 4, 3, 76, 34, 12, 710, 160, 52, 0, 0, 0, 5 },
			{ 4, 4, 3, 94, 42, 14, 830, 170, 52, 0, 0, 0, 5 },
			{ 5, 5, 3, 114, 51, 16, 960, 180, 56, 0, 0, 0, 5 },
			{ 5, 5, 3, 136, 61, 18, 1100, 190, 56, 0, 0, 0, 5 },
			{ 6, 5, 3, 160, 72, 20, 1250, 200, 60, 0, 0, 0, 5 } };

	/**
	 * One flag per stage code 25-39.
	 */
	byte[] flags = new byte[15];

	/**
	 * World map node states; 1 is an open teleport point.
	 */
	int[] nodeStates = new int[23];

	short[][] mapNodes;

	int nodeCount;

	int currentNode;

	Image[] minimapImages;

	short[][][] minimapRects;

	boolean scriptRunning;

	boolean scriptPaused;

	boolean scriptWaiting;

	boolean scriptDone;

	int scriptIndex;

	int scriptStep;

	boolean bossAlive;

	boolean cleared;

	int waveSize;

	Battle(GameView view) {
		this.view = view;
	}

	/**
	 * The world map node of a location code; a code with no node of its own gives -1.
	 */
	final int nodeIndex(byte code) {
		for (int i = 0; i < mapNodes[2].length; i++) {
			if (mapNodes[2][i] == code) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The node a stage belongs to: its own, or for houses and regions the town or map they
	 * lead from.
	 */
	private int nodeOf(byte code) {
		int node = nodeIndex(code);
		if (node < 0) {
			node = nodeIndex(NODE_OF_STAGE[code < NODE_OF_STAGE.length ? code : 0]);
		}
		return node;
	}

	/**
	 * For each stage code 0-22, the location whose node it shares.
	 */
	private static final byte[] NODE_OF_STAGE = { 0, 0, 0, 0, 0, 5, 5, 5, 5, 5, 5, 11, 11, 11,
			11, 11, 11, 0, 11, 5, 11, 23, 23 };

	/**
	 * Opens the world map (state 21) from a town or a map, the cursor on the node where the
	 * player stands.
	 */
	final void openWorldMap() {
		nodeCount = mapNodes[2].length;
		currentNode = nodeOf(view.stageCode);
		view.pickX = mapNodes[0][currentNode];
		view.pickY = mapNodes[1][currentNode];
		view.rng.push(view.state);
		view.setState((byte) 21);
	}

	final void loadResources() {
		hero = new Hero(view);
	}

	final void init() {
	}

	final void loadBackground() {
	}

	final void releaseBackground() {
	}

	final void reset() {
	}

	final void clearEnemies() {
	}

	/**
	 * Puts the hero into area col of the map: at its left edge after going right (or coming
	 * in from a town), at its right edge after going left.
	 */
	final void enterArea(int row, int col) {
		hero.x = view.mapView.exitIndex == 0 ? 920 : 40;
		hero.y = MapView.GROUND;
		hero.facingRight = view.mapView.exitIndex != 0;
		hero.direction = (byte) (hero.facingRight ? 3 : 2);
		hero.setAction(Actor.IDLE, false, true);
		hero.fighting = view.mapView.areas[col][1][0] != 3;
		hero.hurt = false;
	}

	final void setupBoss(int row, int col) {
	}

	final void placeBoss(int row, int col) {
	}

	final void loadEnemies() {
	}

	final void spawnEnemies() {
	}

	/**
	 * Moves the hero: walking, falling back to the ground line after a jump.
	 */
	final void updateActors() {
		if (view.state != 8) {
			return;
		}
		move(hero);
	}

	private static void move(Actor actor) {
		actor.x += actor.vx;
		if (actor.y < MapView.GROUND || actor.vy < 0) {
			actor.y += actor.vy;
			actor.vy += 3;
			if (actor.y >= MapView.GROUND) {
				actor.y = MapView.GROUND;
				actor.vy = 0;
				actor.vx = 0;
				actor.action = Actor.IDLE;
			}
		}
	}

	final void updateEffects() {
	}

	final void updateDrops() {
	}

	final void updateCamera() {
		if (view.state == 8) {
			hero.updateView();
		}
	}

	/**
	 * The bonus array changed: the stats follow it.
	 */
	final void applyBonus() {
		recalc();
	}

	/**
	 * Each stat is the level's base plus the flat bonus, raised by its percentage bonus, as
	 * GameView.previewEquip shows it; max life also takes bonusStats[2]. The hero's maxima
	 * follow, max rage being the level's rage plus bonusStats[3].
	 */
	final void recalc() {
		short[] base = levelTable[level];
		stats[0] = (short) (base[3] + bonus[0] + (base[3] + bonus[0]) * bonus[11] / 100);
		stats[1] = (short) (base[4] + bonus[1] + (base[4] + bonus[1]) * bonus[9] / 100);
		stats[2] = (short) (base[5] + bonus[2] + (base[5] + bonus[2]) * bonus[8] / 100);
		stats[3] = (short) (base[6] + bonus[3] + bonusStats[2] + (base[6] + bonus[3]) * bonus[10] / 100);
		for (int i = 4; i < 8; i++) {
			stats[i] = (short) bonus[i];
		}
		hero.maxHp = stats[3];
		hero.maxRage = (short) (base[7] + bonusStats[3]);
		if (hero.hp > hero.maxHp) {
			hero.hp = hero.maxHp;
		}
		if (hero.rage > hero.maxRage) {
			hero.rage = hero.maxRage;
		}
	}

	/**
	 * Fills life and rage to their maxima: a new game, a new weapon level.
	 */
	final void refreshStats() {
		hero.hp = hero.maxHp;
		hero.rage = hero.maxRage;
	}

	/**
	 * A restored town actor stands still where it was put.
	 */
	static void place(Actor actor) {
		actor.walking = false;
	}

	/**
	 * Draws every part {clip, transform, dx, dy} of frames[frame]: the clip {image, x, y, w, h}
	 * of images, with that Sprite transform, centred on (x + dx, y + dy).
	 */
	final void drawTransformed(Image[] images, short[][] clips, short[][][] frames, int x, int y,
			int frame, boolean centred) {
		Graphics g = view.canvas.graphics;
		short[][] parts = frames[frame];
		for (int i = 0; i < parts.length; i++) {
			short[] clip = clips[parts[i][0]];
			g.drawRegion(images[clip[0]], clip[1], clip[2], clip[3], clip[4], parts[i][1],
					x + parts[i][2], y + parts[i][3], Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * The people of the town (state 6), or the fighters of the map area (state 8).
	 */
	final void drawOverlay() {
		Graphics g = view.canvas.graphics;
		if (view.state == 6) {
			view.menu.drawPeople(g);
		} else {
			hero.draw(g, view.display, 0x2050e0);
		}
	}

	final void drawBattle() {
	}

	/**
	 * The world scrolled by the camera: the places of the four regions of minimapRects (rows 4
	 * and 5 give where each lies), then every node by its state: the current one, open
	 * teleport points and closed ones.
	 */
	final void drawWorldMap() {
		Graphics g = view.canvas.graphics;
		int scroll = view.display.offsetX;
		g.setColor(0x10284a);
		g.fillRect(0, 0, 240, 320);
		int[] land = { 0x5a8a3a, 0xc0a060, 0xd8e0ea, 0x6a5a8a };
		for (int r = 0; r < minimapRects.length; r++) {
			g.setColor(land[r]);
			for (int c = 0; c < minimapRects[r][4].length; c++) {
				g.fillArc(minimapRects[r][4][c] - 14 - scroll, minimapRects[r][5][c] - 10, 28, 20, 0, 360);
			}
		}
		for (int i = 0; i < nodeCount; i++) {
			if (mapNodes[2][i] == -1) {
				continue;
			}
			Image icon = minimapImages[nodeStates[i] == 1 ? 9 : 8];
			if (i == currentNode) {
				icon = minimapImages[4];
			}
			g.drawImage(icon, mapNodes[0][i] - scroll, mapNodes[1][i], Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
