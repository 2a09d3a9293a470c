package main;

import javax.microedition.lcdui.Graphics;

import unnamed.Camera;

/**
 * A person in a town or a fighter on a map. The town player is the last of TownView.npcs, and
 * the fighting hero is Battle.hero, a Hero.
 */
class Actor {

	short hp;

	short maxHp;

	short rage;

	short maxRage;

	int x;

	int y;

	byte direction;

	boolean facingRight;

	boolean fighting;

	boolean hurt;

	boolean locked;

	boolean menuOpen;

	short[][] skillSource;

	/**
	 * Moved this frame; the legs swing while it is set.
	 */
	boolean walking;

	private int steps;

	/**
	 * Fighter actions.
	 */
	static final byte IDLE = 0, WALK = 1, DASH = 2, JUMP = 3, ATTACK = 4, SPECIAL = 5, HURT = 6,
			DEAD = 8;

	/**
	 * A fighter's kind (Battle.KINDS), fighting values and the frames left of its action.
	 */
	byte kind;

	short attack;

	short defence;

	int speed;

	int reach;

	int timer;

	int cooldown;

	byte action;

	int vx;

	int vy;

	/**
	 * On the ground line of the map.
	 */
	final boolean onGround() {
		return y >= MapView.GROUND && vy == 0;
	}

	void handleInput() {
	}

	void handleMenuInput() {
	}

	/**
	 * Starts an action; reset also stops the actor where it is.
	 */
	void setAction(byte action, boolean loop, boolean reset) {
		this.action = action;
		if (reset) {
			vx = 0;
			vy = 0;
		}
	}

	void applyLevel(int level) {
	}

	void resetSkills() {
	}

	void loadSkills(int level) {
	}

	void release() {
	}

	void updateView() {
	}

	/**
	 * A figure standing on (x, y): body, head, and a mark on the side it faces (direction 0
	 * down, 1 up, 2 left, 3 right).
	 */
	final void draw(Graphics g, Camera camera, int colour) {
		int sx = camera.toScreenX(x);
		int sy = camera.toScreenY(y);
		if (walking) {
			steps++;
			walking = false;
		}
		g.setColor(0x202020);
		g.fillRect(sx - 5, sy - 8, 4, 8 - (steps & 2));
		g.fillRect(sx + 1, sy - 8, 4, 6 + (steps & 2));
		g.setColor(colour);
		g.fillRect(sx - 7, sy - 24, 14, 16);
		g.setColor(0xf0c8a0);
		g.fillArc(sx - 6, sy - 36, 12, 12, 0, 360);
		g.setColor(0);
		int face = direction == 3 ? 3 : direction == 2 ? -3 : 0;
		if (direction != 1) {
			g.fillRect(sx + face - 1, sy - 32, 2, 2);
		}
	}
}
