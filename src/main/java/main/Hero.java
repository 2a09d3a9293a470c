package main;

import unnamed.Keys;

/**
 * The player's fighter on the maps. 4/6 walk (a double tap dashes), 1/2/3 jump left, up and
 * right, 5 attacks, 7/8/9 the specials the weapon has taught, # drinks a potion, left soft
 * pauses, right soft opens the status screen and 0 the world map.
 */
final class Hero extends Actor {

	/**
	 * The specials the weapon level has taught: {key mask, rage cost, damage percent} rows.
	 */
	short[][] skillFrames;

	private GameView view;

	Hero(GameView view) {
		this.view = view;
	}

	final void handleInput() {
		if (action == DEAD) {
			return;
		}
		if (Keys.pressed(65536)) {
			open(12);
		} else if (Keys.pressed(131072)) {
			open(11);
		} else if (Keys.pressed(1)) {
			if (view.mapView.worldMapBlocked) {
				view.popupActive = true;
				view.popupType = 8;
			} else {
				view.battle.openWorldMap();
			}
		}
		if (!onGround()) {
			return;
		}
		if (Keys.pressed(2)) {
			jump(-1);
		} else if (Keys.pressed(4) || Keys.pressed(4096)) {
			jump(0);
		} else if (Keys.pressed(8)) {
			jump(1);
		} else if (Keys.down(16400)) {
			walk(false);
		} else if (Keys.down(32832)) {
			walk(true);
		} else {
			vx = 0;
			action = IDLE;
		}
	}

	private void open(int state) {
		view.rng.push(8);
		view.setState((byte) state);
	}

	private void walk(boolean right) {
		facingRight = right;
		direction = (byte) (right ? 3 : 2);
		vx = right ? 8 : -8;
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

	/**
	 * Keeps the camera on the hero, inside the area.
	 */
	final void updateView() {
		view.display.setOrigin(x - 120, 0);
	}
}
