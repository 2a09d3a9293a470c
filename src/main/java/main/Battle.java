package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ObjectList;
import unnamed.Tools;
import unnamed.UiNode;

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

	/**
	 * The story line running (-1: none) and the position of its next operation.
	 */
	int scriptIndex = -1;

	int scriptStep;

	boolean bossAlive;

	boolean cleared;

	int waveSize;

	/**
	 * Enemy kinds: {life, attack, defence, speed, reach, colour, traits}. Traits: FLYER keeps
	 * to the air, ARCHER shoots from afar, SHIELD blocks blows from the front, BIG is a bear.
	 * The last two kinds are the boss of a boss area and the champion of a fight-mode duel.
	 */
	static final int[][] KINDS = { { 80, 12, 4, 3, 30, 0x806040, 0 },
			{ 60, 10, 2, 2, 150, 0x40a040, 2 }, { 200, 22, 8, 2, 36, 0x604020, 8 },
			{ 120, 14, 20, 2, 30, 0x707090, 4 }, { 70, 12, 3, 4, 30, 0xa040c0, 1 },
			{ 900, 30, 12, 3, 44, 0xc02020, 8 }, { 500, 26, 10, 5, 40, 0xe0e040, 0 } };

	static final int FLYER = 1, ARCHER = 2, SHIELD = 4, BIG = 8, BOSS = 5, CHAMPION = 6;

	/**
	 * Enemies still to come in this area, after those on the field.
	 */
	private int waiting;

	/**
	 * Arrows {x, y, vx, damage} flying at the hero, sparks {x, y, frames, critical}, and gold
	 * on the ground {x, y, amount, frames}.
	 */
	private ObjectList arrows = new ObjectList();

	private ObjectList sparks = new ObjectList();

	private ObjectList drops = new ObjectList();

	/**
	 * The enemy the HUD shows: the boss, the champion, or the last one hit.
	 */
	Actor target;

	int combo;

	private int comboTimer;

	private int deathTimer;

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
	 * lead from; the maps without a node (35-39) lead from town 21.
	 */
	private int nodeOf(byte code) {
		int node = nodeIndex(code);
		if (node < 0) {
			node = nodeIndex(NODE_OF_STAGE[code < NODE_OF_STAGE.length ? code : 21]);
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
	 * player stands; the prologue (stage 22 and the maps that block it) refuses it with popup 8.
	 */
	final void openWorldMap() {
		if (view.state == 8 ? view.mapView.worldMapBlocked : view.stage == 22) {
			view.popupActive = true;
			view.popupType = 8;
			return;
		}
		nodeCount = mapNodes[2].length;
		currentNode = nodeOf(view.stageCode);
		view.pickX = mapNodes[0][currentNode];
		view.pickY = mapNodes[1][currentNode];
		view.stateStack.push(view.state);
		view.setState((byte) 21);
	}

	final void loadResources() {
		hero = new Hero(view);
	}

	/**
	 * Readies the hero for the current stage: the skills and reach of the weapon level, and
	 * the maxima.
	 */
	final void init() {
		hero.loadSkills(level);
		hero.applyLevel(level);
		((Hero) hero).skillFrames = hero.skillSource;
		recalc();
	}

	/**
	 * The area's colours come from the map data; the camera is set to the area.
	 */
	final void loadBackground() {
		view.camera.setBounds(0, 0, 960, 320);
	}

	final void releaseBackground() {
		target = null;
	}

	/**
	 * Clears what belongs to the last area: arrows, sparks, gold, the combo and the boss.
	 */
	final void reset() {
		arrows.clear();
		sparks.clear();
		drops.clear();
		combo = 0;
		bossAlive = false;
		cleared = false;
		target = null;
		deathTimer = 0;
		waveSize = 0;
	}

	final void clearEnemies() {
		if (actors != null) {
			actors.clear();
			actors.add(hero);
		}
		waiting = 0;
	}

	/**
	 * The tier of a map makes its enemies stronger: the maps in story order, then the hidden
	 * maps; hell is the prologue, the player's first fight, at the first map's strength.
	 */
	private int tier() {
		int code = view.row + 23;
		return code < 40 ? code - 23 : code < 44 ? 18 : 0;
	}

	private Actor enemy(int kind, int x) {
		int[] k = KINDS[kind];
		int scale = 100 + tier() * 30;
		Actor enemy = new Actor();
		enemy.kind = (byte) kind;
		enemy.maxHp = (short) (k[0] * scale / 100);
		enemy.hp = enemy.maxHp;
		enemy.attack = (short) (k[1] * scale / 100);
		enemy.defence = (short) (k[2] * scale / 100);
		enemy.speed = k[3];
		enemy.reach = k[4];
		enemy.x = x;
		enemy.y = (k[6] & FLYER) != 0 ? MapView.GROUND - 70 : MapView.GROUND;
		enemy.facingRight = x < hero.x;
		enemy.direction = (byte) (enemy.facingRight ? 3 : 2);
		enemy.cooldown = 20 + Tools.random(20);
		actors.add(enemy);
		return enemy;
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

	/**
	 * A boss area: one boss, no other enemies.
	 */
	final void setupBoss(int row, int col) {
		if (actors == null) {
			actors = new ObjectList();
		}
		clearEnemies();
		target = enemy(BOSS, 700);
		bossAlive = true;
	}

	final void placeBoss(int row, int col) {
		target.x = 700;
		target.facingRight = false;
		target.direction = 2;
	}

	/**
	 * The enemies of a normal area, fewer with the encounter stone; a fight-mode area holds a
	 * duel with its champion instead, and sets the map's flag so that its stone drops.
	 */
	final void loadEnemies() {
		clearEnemies();
		int code = view.row + 23;
		if (view.mapView.areas[view.col][1][0] == 2) {
			target = enemy(CHAMPION, 600);
			if (code > 24 && code < 40 && flags[code - 25] == 0) {
				flags[code - 25] = 1;
			}
			return;
		}
		waiting = (6 + tier() / 2) * (100 - stats[5]) / 100;
		waveSize = waiting;
	}

	/**
	 * Brings enemies in from beyond the screen on the wider side of the hero, at most three at
	 * once.
	 * The tougher kinds join on later maps.
	 */
	final void spawnEnemies() {
		int kinds = 2 + tier() / 3;
		if (kinds > 5) {
			kinds = 5;
		}
		while (waiting > 0 && actors.size < 4) {
			waiting--;
			int x = hero.x + (hero.x < 480 ? 1 : -1) * (240 + Tools.random(120));
			enemy(Tools.random(kinds), x);
		}
	}

	/**
	 * One frame of the fight: the hero and the enemies move, enemies approach and attack, the
	 * dead leave, new enemies come, and a cleared area of a normal fight opens the reward
	 * screen. A fallen hero returns to the last town.
	 */
	final void updateActors() {
		if (view.state != 8 || actors == null) {
			return;
		}
		((Hero) hero).update();
		move(hero);
		if (hero.action == Actor.DEAD) {
			if (++deathTimer == 20) {
				view.stageCode = view.stage;
				view.subState = 8;
				view.setState((byte) 7);
			}
			return;
		}
		for (int i = actors.size - 1; i > 0; i--) {
			Actor enemy = (Actor) actors.get(i);
			if (enemy.hp <= 0) {
				if (++enemy.timer > 8) {
					actors.remove(i);
					drops.add(new int[] { enemy.x, MapView.GROUND, 5 + tier() * 3, 80 });
				}
				continue;
			}
			think(enemy);
			if ((KINDS[enemy.kind][6] & FLYER) != 0) {
				enemy.x += enemy.vx;
			} else {
				move(enemy);
			}
		}
		if (comboTimer > 0 && --comboTimer == 0) {
			combo = 0;
		}
		if (bossAlive && target.hp <= 0) {
			bossAlive = false;
		}
		spawnEnemies();
		if (!cleared && !bossAlive && actors.size == 1 && waiting == 0) {
			cleared = true;
			if (hero.fighting) {
				reward();
			}
		}
	}

	/**
	 * An enemy's turn: face the hero, keep its distance (archers) or close in, and attack when
	 * in reach and rested.
	 */
	private void think(Actor enemy) {
		int traits = KINDS[enemy.kind][6];
		int dx = hero.x - enemy.x;
		int distance = Math.abs(dx);
		if (enemy.action == Actor.HURT) {
			if (--enemy.timer <= 0) {
				enemy.action = Actor.IDLE;
			}
			return;
		}
		enemy.facingRight = dx > 0;
		enemy.direction = (byte) (dx > 0 ? 3 : 2);
		if (enemy.action == Actor.ATTACK) {
			if (--enemy.timer == 0) {
				enemy.action = Actor.IDLE;
				enemy.cooldown = 25;
				if ((traits & ARCHER) != 0) {
					arrows.add(new int[] { enemy.x, MapView.GROUND - 20, dx > 0 ? 9 : -9, enemy.attack });
				} else if (distance <= enemy.reach + 10 && Math.abs(hero.y - enemy.y) < 80) {
					hit(enemy.attack, enemy.x);
				}
			}
			return;
		}
		enemy.vx = 0;
		if (enemy.cooldown > 0) {
			enemy.cooldown--;
		}
		if ((traits & ARCHER) != 0 && distance < 100) {
			enemy.vx = dx > 0 ? -enemy.speed : enemy.speed;
		} else if (distance > enemy.reach) {
			enemy.vx = dx > 0 ? enemy.speed : -enemy.speed;
		} else if (enemy.cooldown == 0) {
			enemy.action = Actor.ATTACK;
			enemy.timer = 6;
		}
		if ((traits & FLYER) != 0) {
			enemy.y = MapView.GROUND - 70 + (distance < 60 ? 40 : 0);
		}
	}

	/**
	 * The hero takes a blow: defence halves its force, and in a duel holding the key away from
	 * the enemy blocks it.
	 */
	private void hit(int force, int fromX) {
		Hero player = (Hero) hero;
		if (hero.action == Actor.DEAD || player.invulnerable > 0) {
			return;
		}
		if (view.mapView.areas[view.col][1][0] == 2 && player.backHeld(fromX)) {
			sparks.add(new int[] { hero.x, hero.y - 20, 4, 0 });
			return;
		}
		int damage = force - stats[1] / 2;
		if (damage < 1) {
			damage = 1;
		}
		hero.hp -= damage;
		hero.hurt = true;
		player.invulnerable = 10;
		if (hero.hp <= 0) {
			hero.hp = 0;
			hero.setAction(Actor.DEAD, false, true);
		} else {
			hero.action = Actor.HURT;
			hero.timer = 5;
			hero.vx = fromX < hero.x ? 6 : -6;
		}
	}

	/**
	 * The hero's blow lands on every enemy within reach in front (or around, for a spin),
	 * with a chance of a critical double blow; shields turn aside blows from the front unless
	 * the blow breaks shields. Every hit adds rage and to the combo.
	 */
	final void strike(int reach, int percent, boolean around, boolean breaksShields, int kindBonus) {
		for (int i = 1; i < actors.size; i++) {
			Actor enemy = (Actor) actors.get(i);
			int dx = enemy.x - hero.x;
			if (enemy.hp <= 0 || Math.abs(dx) > reach || !around && (dx > 0) != hero.facingRight
					|| Math.abs(enemy.y - hero.y) > 90) {
				continue;
			}
			int traits = KINDS[enemy.kind][6];
			int damage = (stats[0] - enemy.defence / 2) * percent / 100;
			if ((traits & kindBonus) != 0) {
				damage = damage * 2;
			}
			boolean critical = Tools.random(100) < stats[2];
			if (critical) {
				damage *= 2;
			}
			if ((traits & SHIELD) != 0 && !breaksShields && enemy.facingRight != (dx > 0)) {
				damage /= 4;
			}
			if (damage < 1) {
				damage = 1;
			}
			enemy.hp -= damage;
			enemy.action = Actor.HURT;
			enemy.timer = 4;
			enemy.vx = dx > 0 ? 4 : -4;
			if (enemy.kind < BOSS) {
				target = enemy;
			}
			sparks.add(new int[] { enemy.x, enemy.y - 20, 4, critical ? 1 : 0 });
			hero.rage += 4 * (100 + stats[7]) / 100;
			if (hero.rage > hero.maxRage) {
				hero.rage = hero.maxRage;
			}
			combo++;
			comboTimer = 20;
		}
	}

	/**
	 * The area of a normal fight is cleared (a boss area has no drop odds and rolls none): the
	 * drops are rolled against the odds, gold first, and the reward screen opens; a full bag
	 * warns to tidy it. A fight-mode stone drops only once.
	 */
	private void reward() {
		view.rollDrops();
		int code = view.row + 23;
		if (code > 24 && code < 40 && flags[code - 25] == 1 && view.mapView.areas[view.col][1][0] == 2) {
			flags[code - 25] = 2;
		}
		int gold = 0;
		int count = 0;
		for (int i = 0; i < view.dropResults.length; i++) {
			if (view.dropResults[i] != null) {
				if (view.dropResults[i][0] == 24) {
					gold += view.dropResults[i][1];
				} else {
					count++;
				}
			}
		}
		view.rewardTable = new short[count + 1][];
		view.rewardTable[0] = new short[] { 24, (short) gold };
		for (int i = 0, row = 1; i < view.dropResults.length; i++) {
			if (view.dropResults[i] != null && view.dropResults[i][0] != 24) {
				view.rewardTable[row++] = view.dropResults[i];
			}
		}
		view.bagFull = view.items.free() < count;
		// The tidy screen lets the player go on once the bag has room for rolledCount - 1 items.
		view.rolledCount = (byte) view.rewardTable.length;
		openRewards();
	}

	/**
	 * Opens the reward screen (state 30) over the current one for view.rewardTable: its panel
	 * shows the full-bag labels while view.bagFull says the bag lacks room.
	 */
	final void openRewards() {
		UiNode panel = view.loadUiNode("HelpUi");
		if (!view.bagFull) {
			GameView.clearImage(panel, "label28");
			GameView.clearImage(panel, "label30");
		} else {
			GameView.setImage(panel, "label35", view.letterImages[26]);
			GameView.setImage(panel, "label30", view.letterImages[27]);
		}
		view.helpUi = panel;
		view.stateStack.push(view.state);
		view.setState((byte) 30);
	}

	private static void move(Actor actor) {
		actor.x += actor.vx;
		if (actor.x < 0 || actor.x > 960) {
			actor.x = actor.x < 0 ? 0 : 960;
		}
		if (actor.y < MapView.GROUND || actor.vy < 0) {
			actor.y += actor.vy;
			actor.vy += 3;
			if (actor.y >= MapView.GROUND) {
				actor.y = MapView.GROUND;
				actor.vy = 0;
				actor.vx = 0;
				if (actor.action != Actor.DEAD) {
					actor.action = Actor.IDLE;
				}
			}
		}
	}

	/**
	 * Arrows fly and strike the hero; sparks fade.
	 */
	final void updateEffects() {
		for (int i = arrows.size - 1; i >= 0; i--) {
			int[] arrow = (int[]) arrows.get(i);
			arrow[0] += arrow[2];
			if (Math.abs(arrow[0] - hero.x) < 10 && hero.y > MapView.GROUND - 50) {
				hit(arrow[3], arrow[0] - arrow[2]);
				arrows.remove(i);
			} else if (arrow[0] < 0 || arrow[0] > 960) {
				arrows.remove(i);
			}
		}
		for (int i = sparks.size - 1; i >= 0; i--) {
			if (--((int[]) sparks.get(i))[2] <= 0) {
				sparks.remove(i);
			}
		}
	}

	/**
	 * The hero picks up gold he walks over, more with the gold stone; gold left lying fades.
	 */
	final void updateDrops() {
		for (int i = drops.size - 1; i >= 0; i--) {
			int[] drop = (int[]) drops.get(i);
			if (Math.abs(drop[0] - hero.x) < 20 && hero.y > MapView.GROUND - 30) {
				view.gold += drop[2] * (100 + stats[6]) / 100;
				drops.remove(i);
			} else if (--drop[3] <= 0) {
				drops.remove(i);
			}
		}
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
	 * of images, with that Sprite transform, centred on (x + dx, y + dy) in the world, which the
	 * camera puts on the screen.
	 */
	final void drawTransformed(Image[] images, short[][] clips, short[][][] frames, int x, int y,
			int frame, boolean centred) {
		Graphics g = view.canvas.graphics;
		short[][] parts = frames[frame];
		for (int i = 0; i < parts.length; i++) {
			short[] clip = clips[parts[i][0]];
			g.drawRegion(images[clip[0]], clip[1], clip[2], clip[3], clip[4], parts[i][1],
					view.camera.toScreenX(x + parts[i][2]), view.camera.toScreenY(y + parts[i][3]),
					Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * The people of the town (state 6), or the fighters of the map area (state 8).
	 */
	final void drawOverlay() {
		Graphics g = view.canvas.graphics;
		if (view.state == 6) {
			view.townView.drawPeople(g);
			return;
		}
		for (int i = 0; i < drops.size; i++) {
			int[] drop = (int[]) drops.get(i);
			g.setColor(0xffd020);
			g.fillArc(view.camera.toScreenX(drop[0]) - 5, drop[1] - 10, 10, 10, 0, 360);
		}
		if (actors != null) {
			for (int i = actors.size - 1; i > 0; i--) {
				Actor enemy = (Actor) actors.get(i);
				enemy.draw(g, view.camera, enemy.hp > 0 ? KINDS[enemy.kind][5] : 0x404040);
			}
		}
		hero.draw(g, view.camera, hero.action == Actor.HURT ? 0xff4040 : 0x2050e0);
		g.setColor(0xe0e0e0);
		for (int i = 0; i < arrows.size; i++) {
			int[] arrow = (int[]) arrows.get(i);
			g.drawLine(view.camera.toScreenX(arrow[0]) - 8, arrow[1], view.camera.toScreenX(arrow[0]) + 8, arrow[1]);
		}
		for (int i = 0; i < sparks.size; i++) {
			int[] spark = (int[]) sparks.get(i);
			g.setColor(spark[3] == 1 ? 0xff2020 : 0xffff80);
			g.fillArc(view.camera.toScreenX(spark[0]) - 8, spark[1] - 8, 16, 16, 0, 360);
		}
	}

	/**
	 * The HUD of state 8: the hero's life and rage bars in their frame; in a boss area or a
	 * duel the enemy's life beside it (in one strip for a duel), and the combo count.
	 */
	final void drawBattle() {
		Graphics g = view.canvas.graphics;
		boolean duel = view.mapView.areas[view.col][1][0] == 2;
		g.setColor(0xe02020);
		g.fillRect(5, 5, 102 * hero.hp / Math.max(1, hero.maxHp), 8);
		g.setColor(0x2080f0);
		g.fillRect(5, 18, 82 * hero.rage / Math.max(1, hero.maxRage), 6);
		(duel ? view.pefightUi : view.pfightUi).draw(g, 0, 0);
		if (target != null && target.hp > 0) {
			g.setColor(0xe0a020);
			g.fillRect(133, 5, 102 * target.hp / Math.max(1, target.maxHp), 8);
			if (!duel) {
				view.efightUi.draw(g, 0, 0);
			}
		}
		if (combo > 1) {
			view.canvas.drawNumber(combo, GameScreen.countDigits(combo), 150, 80, 0, 0, view.fightImages[0], 3, 0);
		}
	}

	/**
	 * The world scrolled by the camera: the places of the four regions of minimapRects (rows 4
	 * and 5 give where each lies), then every node by its state: the current one, open
	 * teleport points and closed ones.
	 */
	final void drawWorldMap() {
		Graphics g = view.canvas.graphics;
		int scroll = view.camera.offsetX;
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
