package main;

import unnamed.Keys;

/**
 * The player's fighter on the maps. 4/6 walk (a double tap dashes), 1/2/3 jump left, up and
 * right, 5 attacks (held, it keeps attacking), 7/8/9 the specials the weapon has taught, #
 * drinks a potion, left soft pauses, right soft opens the status screen and 0 the world map.
 */
final class Hero extends Actor {

	/**
	 * The specials of every weapon level, in the order they are learned: {key mask, rage cost,
	 * damage percent, reach, strikes all around (1), breaks shields (1), enemy traits hit
	 * double}. 7 is the dash, 8 the rising fang (against flyers), 9 the wild dance (bears).
	 */
	private static final short[][] SKILLS = { { 128, 30, 150, 90, 0, 1, 0 },
			{ 256, 50, 200, 70, 1, 0, Battle.FLYER }, { 512, 80, 300, 200, 1, 0, Battle.BIG } };

	short[][] skillFrames;

	/**
	 * Frames left in which blows do not hurt.
	 */
	int invulnerable;

	private GameView view;

	private int combo;

	private int lastTap;

	private int lastTapKey;

	private int frame;

	Hero(GameView view) {
		this.view = view;
	}

	final void handleInput() {
		if (action == DEAD) {
			return;
		}
		if (view.battle.scriptRunning) {
			if (view.canvas.pendingClose) {
				view.handleOverlayInput();
			}
			return;
		}
		if (Keys.pressed(65536)) {
			open(12);
		} else if (Keys.pressed(131072)) {
			open(11);
		} else if (Keys.pressed(1)) {
			view.battle.openWorldMap();
		} else if (Keys.pressed(2048)) {
			drinkPotion();
		}
		if (!onGround() || action == ATTACK || action == SPECIAL || action == HURT || action == DASH) {
			return;
		}
		for (int i = 0; skillFrames != null && i < skillFrames.length; i++) {
			if (Keys.pressed(skillFrames[i][0]) && rage >= skillFrames[i][1]) {
				special(skillFrames[i]);
				return;
			}
		}
		if (Keys.pressed(262176) || Keys.down(262176)) {
			action = ATTACK;
			timer = 4;
			vx = 0;
		} else if (Keys.pressed(2)) {
			jump(-1);
		} else if (Keys.pressed(4) || Keys.pressed(4096)) {
			jump(0);
		} else if (Keys.pressed(8)) {
			jump(1);
		} else if (Keys.down(16400)) {
			walk(false, Keys.pressed(16400));
		} else if (Keys.down(32832)) {
			walk(true, Keys.pressed(32832));
		} else {
			vx = 0;
			action = IDLE;
		}
	}

	private void open(int state) {
		view.stateStack.push(8);
		view.setState((byte) state);
	}

	/**
	 * A second tap of the same way within 6 frames dashes.
	 */
	private void walk(boolean right, boolean tapped) {
		facingRight = right;
		direction = (byte) (right ? 3 : 2);
		int key = right ? 1 : -1;
		if (tapped && lastTapKey == key && frame - lastTap < 6) {
			action = DASH;
			timer = 6;
			vx = 16 * key;
			return;
		}
		if (tapped) {
			lastTap = frame;
			lastTapKey = key;
		}
		vx = 8 * key;
		action = WALK;
		walking = true;
	}

	private void jump(int side) {
		if (side != 0) {
			facingRight = side > 0;
			direction = (byte) (side > 0 ? 3 : 2);
		}
		vx = side * 8;
		vy = -18;
		action = JUMP;
	}

	private void special(short[] skill) {
		rage -= skill[1];
		action = SPECIAL;
		timer = 6;
		vx = skill[5] == 1 ? (facingRight ? 14 : -14) : 0;
		view.battle.strike(skill[3], skill[2], skill[4] == 1, skill[5] == 1, skill[6]);
	}

	/**
	 * The first potion in the bag heals 20 % (type 20) or 50 % (type 21) of max life.
	 */
	private void drinkPotion() {
		for (int i = 0; i < view.items.size; i++) {
			Item item = (Item) view.items.get(i);
			if ((item.type == 20 || item.type == 21) && hp < maxHp) {
				hp += maxHp * (item.type == 20 ? 20 : 50) / 100;
				if (hp > maxHp) {
					hp = maxHp;
				}
				view.items.remove(i);
				view.popupActive = true;
				view.popupType = item.type == 20 ? -2 : -3;
				return;
			}
		}
	}

	/**
	 * True while the key pointing away from a blow coming from fromX is held: a defence.
	 */
	final boolean backHeld(int fromX) {
		return fromX > x ? Keys.down(16400) : Keys.down(32832);
	}

	/**
	 * Counts down the frames of the current action: the blow of an attack lands on its second
	 * frame, and a combo of the level's length ends in a stronger last blow.
	 */
	final void update() {
		frame++;
		if (invulnerable > 0) {
			invulnerable--;
		}
		if (action == ATTACK || action == SPECIAL || action == HURT || action == DASH) {
			timer--;
			if (action == ATTACK && timer == 2) {
				combo++;
				boolean last = combo >= view.battle.levelTable[view.battle.level][1];
				view.battle.strike(reach, last ? 150 : 100, false, false, 0);
				if (last) {
					combo = 0;
				}
			}
			if (action == DASH) {
				view.battle.strike(30, 50, false, true, 0);
			}
			if (timer <= 0) {
				action = IDLE;
				vx = 0;
			}
		} else if (action == IDLE) {
			combo = 0;
		}
	}

	final void applyLevel(int level) {
		reach = view.battle.levelTable[level][8];
	}

	final void resetSkills() {
		skillSource = null;
	}

	/**
	 * The specials learned by the level: levelTable column 2 counts them.
	 */
	final void loadSkills(int level) {
		skillSource = new short[view.battle.levelTable[level][2]][];
		System.arraycopy(SKILLS, 0, skillSource, 0, skillSource.length);
	}

	/**
	 * Leaves the map: no action carries over.
	 */
	final void release() {
		setAction(IDLE, false, true);
		invulnerable = 0;
		hurt = false;
	}

	/**
	 * Keeps the camera on the hero, inside the area.
	 */
	final void updateView() {
		view.camera.setOrigin(x - 120, 0);
	}
}
