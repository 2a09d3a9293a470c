package main;

/**
 * The towns, houses and regions of stage codes 0-22 (state 6).
 */
final class TownView {

	GameView view;

	Actor[] npcs;

	boolean transitioning;

	boolean markerHidden = true;

	TownView(GameView view) {
		this.view = view;
	}

	final void load() {
	}

	final void release() {
	}

	final void step() {
	}

	final void enter() {
	}

	final void updateView() {
	}

	final void update() {
	}

	final void handleInput() {
	}

	final void renderMap() {
	}
}
