package main;

import javax.microedition.lcdui.Graphics;

import unnamed.Camera;
import unnamed.Keys;
import unnamed.Tools;

/**
 * The towns, houses and regions of stage codes 0-22 (state 6). The last of npcs is the
 * player. Each stage comes from /town/<stage>.txt, numbers in this order:
 * <ul>
 * <li>width, height, ground colour, wall colour (indices into palette);</li>
 * <li>the block count, then per block x, y, w, h, colour: houses, walls and water stand in
 * the way, blocks of the road colour are walked on;</li>
 * <li>the exit count, then per exit x, y, w, h, target, area, arrive x, arrive y, gate: a
 * target below 23 is a stage entered at (arrive x, arrive y), from 23 on a map entered in
 * area; gate is the section the story must have reached;</li>
 * <li>the people count, then per person x, y, direction (0 down, 1 up, 2 left, 3 right),
 * role (TALK with the number of the tip it says, ITEM_SHOP, GEM_SHOP, SAVE_POINT), text;</li>
 * <li>the player's start x, y, direction.</li>
 * </ul>
 */
final class TownView {

	static final int[] palette = { 0x5a8a3a, 0xb09060, 0x8a6a4a, 0xa04030, 0xc8a070, 0x503828,
			0xe0e8f0, 0x808890, 0x501818, 0x281838, 0x302018, 0x4070b0 };

	/**
	 * Role of a person: talks, sells items, sells gems, or is the save point.
	 */
	static final int TALK = 0, ITEM_SHOP = 1, GEM_SHOP = 2, SAVE_POINT = 3;

	private static final int SPEED = 6;

	/**
	 * Blocks of this colour are roads, walked on; every other block stands in the way.
	 */
	private static final int ROAD = 1;

	GameView view;

	Actor[] npcs;

	/**
	 * Set while the player walks through an exit, until the next load.
	 */
	boolean transitioning;

	boolean markerHidden = true;

	/**
	 * The map code the player left for this stage, or -1; the player then arrives at the exit
	 * that leads back there.
	 */
	int arrivalCode = -1;

	private int arriveX = -1;

	private int arriveY;

	private int width;

	private int height;

	private int ground;

	private short[][] blocks;

	/**
	 * {x, y, w, h, target, area, arrive x, arrive y, gate}.
	 */
	private short[][] exits;

	private byte[] roles;

	private short[] texts;

	private boolean talking;

	private int frame;

	TownView(GameView view) {
		this.view = view;
	}

	/**
	 * Loads the stage view.stage and puts the player where they arrive: the saved place on
	 * continue, the far side of the door they came through, the exit back to the map they came
	 * from, or the stage's start.
	 */
	final void load() {
		short[] data = Tools.readNumbers("/town/" + view.stage + ".txt");
		width = data[0];
		height = data[1];
		ground = data[2];
		int at = 4;
		blocks = new short[data[at++]][];
		for (int i = 0; i < blocks.length; i++, at += 5) {
			blocks[i] = slice(data, at, 5);
		}
		exits = new short[data[at++]][];
		for (int i = 0; i < exits.length; i++, at += 9) {
			exits[i] = slice(data, at, 9);
		}
		int people = data[at++];
		npcs = new Actor[people + 1];
		roles = new byte[people];
		texts = new short[people];
		for (int i = 0; i < people; i++, at += 5) {
			npcs[i] = person(data[at], data[at + 1], data[at + 2]);
			roles[i] = (byte) data[at + 3];
			texts[i] = data[at + 4];
		}
		Actor player = person(data[at], data[at + 1], data[at + 2]);
		npcs[people] = player;
		if (view.savedX != 0 || view.savedY != 0) {
			player.x = view.savedX;
			player.y = view.savedY;
			view.savedX = 0;
			view.savedY = 0;
		} else if (arriveX >= 0) {
			player.x = arriveX;
			player.y = arriveY;
		} else {
			for (int i = 0; i < exits.length; i++) {
				if (exits[i][4] == arrivalCode) {
					player.x = limit(exits[i][0] + exits[i][2] / 2, 40, width - 40);
					player.y = limit(exits[i][1] + exits[i][3] / 2, 40, height - 40);
				}
			}
		}
		Battle.place(player);
		arriveX = -1;
		arrivalCode = -1;
		transitioning = false;
		talking = false;
		markerHidden = true;
		view.camera.setBounds(0, 0, width, height);
	}

	private static short[] slice(short[] data, int from, int count) {
		short[] part = new short[count];
		System.arraycopy(data, from, part, 0, count);
		return part;
	}

	private static Actor person(int x, int y, int direction) {
		Actor actor = new Actor();
		actor.x = x;
		actor.y = y;
		actor.direction = (byte) direction;
		return actor;
	}

	private static int limit(int value, int low, int high) {
		return value < low ? low : value > high ? high : value;
	}

	final void release() {
		npcs = null;
		blocks = null;
		exits = null;
	}

	/**
	 * One step of the people's wandering: now and then a talker takes a few steps around the
	 * place it stands.
	 */
	final void step() {
		frame++;
		for (int i = 0; i < roles.length; i++) {
			Actor person = npcs[i];
			if (roles[i] == TALK && (frame + i * 7) % 40 < 8) {
				int dx = (frame / 40 + i) % 2 == 0 ? 1 : -1;
				person.direction = (byte) (dx > 0 ? 3 : 2);
				person.x += dx;
			}
		}
	}

	/**
	 * Back in the town after the intro or the world map: its bounds and the camera.
	 */
	final void enter() {
		view.camera.setBounds(0, 0, width, height);
		view.camera.setOrigin(0, 0);
		updateView();
	}

	/**
	 * Centres the camera on the player, inside the town.
	 */
	final void updateView() {
		Actor player = npcs[npcs.length - 1];
		view.camera.setOrigin(player.x - 120, player.y - 160);
	}

	/**
	 * Shows the marker while the player is near an exit, and takes the exit when the player
	 * stands in it.
	 */
	final void update() {
		step();
		Actor player = npcs[npcs.length - 1];
		GameScreen canvas = view.canvas;
		int near = -1;
		for (int i = 0; i < exits.length; i++) {
			short[] exit = exits[i];
			int cx = exit[0] + exit[2] / 2;
			int cy = exit[1] + exit[3] / 2;
			if (Math.abs(player.x - cx) < exit[2] / 2 + 40 && Math.abs(player.y - cy) < exit[3] / 2 + 40) {
				near = i;
			}
			if (!transitioning && inside(player, exit)) {
				takeExit(exit);
			}
		}
		markerHidden = near < 0;
		canvas.showMarker = near >= 0;
		if (near >= 0) {
			canvas.cursorX = exits[near][0] + exits[near][2] / 2;
			canvas.cursorY = exits[near][1];
			canvas.selectedIndex = (byte) exits[near][4];
		}
		updateView();
	}

	private static boolean inside(Actor actor, short[] box) {
		return actor.x >= box[0] && actor.x < box[0] + box[2] && actor.y >= box[1]
				&& actor.y < box[1] + box[3];
	}

	/**
	 * A gate the story has not reached turns the player back with popup 18. Otherwise the
	 * fade starts; when it ends, GameView loads the town (sub-state 3) or the map (4).
	 */
	private void takeExit(short[] exit) {
		Actor player = npcs[npcs.length - 1];
		if (view.section < exit[8]) {
			view.popupActive = true;
			view.popupType = 18;
			player.x = limit(player.x, exit[0] - 20, exit[0] + exit[2] + 20);
			player.y += player.direction == 1 ? 24 : player.direction == 0 ? -24 : 0;
			player.x += player.direction == 2 ? 24 : player.direction == 3 ? -24 : 0;
			return;
		}
		transitioning = true;
		view.stageCode = (byte) exit[4];
		if (exit[4] > 22) {
			view.arrivalAreaSet = true;
			view.arrivalArea = (byte) exit[5];
			view.mapView.exitIndex = 1;
		} else {
			arriveX = exit[6];
			arriveY = exit[7];
		}
		view.fading = true;
		view.fadeIn = true;
		view.fadeLevel = 0;
	}

	/**
	 * Arrows or 2/4/6/8 walk, 5 or fire talks to the person in front, left soft opens the
	 * pause menu, right soft the status screen and 0 the world map.
	 */
	final void handleInput() {
		if (talking) {
			view.handleOverlayInput();
			talking = view.canvas.scrollLine >= 0;
			return;
		}
		if (view.battle.scriptRunning) {
			if (view.canvas.pendingClose) {
				view.handleOverlayInput();
			}
			return;
		}
		if (transitioning || view.popupActive) {
			return;
		}
		Actor player = npcs[npcs.length - 1];
		if (Keys.down(4100)) {
			walk(player, 0, -SPEED, 1);
		} else if (Keys.down(8448)) {
			walk(player, 0, SPEED, 0);
		} else if (Keys.down(16400)) {
			walk(player, -SPEED, 0, 2);
		} else if (Keys.down(32832)) {
			walk(player, SPEED, 0, 3);
		} else if (Keys.pressed(262176)) {
			talk(player);
		} else if (Keys.pressed(65536)) {
			open(12);
		} else if (Keys.pressed(131072)) {
			open(11);
		} else if (Keys.pressed(1)) {
			view.battle.openWorldMap();
		}
	}

	private void open(int state) {
		view.stateStack.push(6);
		view.setState((byte) state);
	}

	/**
	 * Moves the player up to the town's edge, unless a block or a person is in the way.
	 */
	private void walk(Actor player, int dx, int dy, int direction) {
		player.direction = (byte) direction;
		int x = limit(player.x + dx, 8, width - 8);
		int y = limit(player.y + dy, 8, height - 2);
		for (int i = 0; i < blocks.length; i++) {
			short[] b = blocks[i];
			if (b[4] != ROAD && x > b[0] - 8 && x < b[0] + b[2] + 8 && y > b[1] && y < b[1] + b[3]) {
				return;
			}
		}
		for (int i = 0; i < roles.length; i++) {
			if (Math.abs(npcs[i].x - x) < 16 && Math.abs(npcs[i].y - y) < 10) {
				return;
			}
		}
		player.x = x;
		player.y = y;
		player.walking = true;
	}

	/**
	 * The person within reach in the direction the player faces: a talker says a tip, a
	 * shopkeeper opens the item shop (10) or the gem shop (18), the save point opens state 23.
	 */
	private void talk(Actor player) {
		int fx = player.x + (player.direction == 2 ? -20 : player.direction == 3 ? 20 : 0);
		int fy = player.y + (player.direction == 1 ? -20 : player.direction == 0 ? 20 : 0);
		for (int i = 0; i < roles.length; i++) {
			if (Math.abs(npcs[i].x - fx) < 20 && Math.abs(npcs[i].y - fy) < 20) {
				switch (roles[i]) {
				case TALK:
					if (view.script.talk(i)) {
						return;
					}
					view.canvas.showMessage(view.canvas.tipTexts[texts[i]], (byte) 0);
					talking = true;
					break;
				case ITEM_SHOP:
					open(10);
					break;
				case GEM_SHOP:
					open(18);
					break;
				case SAVE_POINT:
					open(23);
					break;
				}
				return;
			}
		}
	}

	/**
	 * Ground, blocks and exits, scrolled by the camera; the people are drawn over it by
	 * Battle.drawOverlay.
	 */
	final void renderMap() {
		Graphics g = view.canvas.graphics;
		Camera camera = view.camera;
		g.setColor(palette[ground]);
		g.fillRect(0, 0, 240, 320);
		for (int i = 0; i < blocks.length; i++) {
			short[] b = blocks[i];
			g.setColor(palette[b[4]]);
			g.fillRect(camera.toScreenX(b[0]), camera.toScreenY(b[1]), b[2], b[3]);
		}
		g.setColor(palette[10]);
		for (int i = 0; i < exits.length; i++) {
			short[] e = exits[i];
			g.fillRect(camera.toScreenX(e[0]), camera.toScreenY(e[1]), e[2], e[3]);
		}
		g.setColor(0);
		g.drawRect(camera.toScreenX(0), camera.toScreenY(0), width - 1, height - 1);
	}

	/**
	 * Draws the people, the save point as a ring; the player last.
	 */
	final void drawPeople(Graphics g) {
		for (int i = 0; i < npcs.length; i++) {
			int colour = i == npcs.length - 1 ? 0x2050e0 : roles[i] == TALK ? 0xe0a040 : 0xd04080;
			if (i < roles.length && roles[i] == SAVE_POINT) {
				g.setColor(0x60f0ff);
				g.drawArc(view.camera.toScreenX(npcs[i].x) - 16, view.camera.toScreenY(npcs[i].y) - 10, 32, 16, 0, 360);
			} else {
				npcs[i].draw(g, view.camera, colour);
			}
		}
	}
}
