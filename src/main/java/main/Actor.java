package main;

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

	void handleInput() {
	}

	void handleMenuInput() {
	}

	void setAction(byte action, boolean loop, boolean reset) {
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
}
