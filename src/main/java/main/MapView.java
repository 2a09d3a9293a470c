package main;

/**
 * The map stages, codes 23-48 (row = stageCode - 23), made of areas joined by exits.
 */
final class MapView {

	GameView view;

	short[][][] areas;

	int exitIndex;

	int musicIndex;

	boolean bossMode;

	boolean paused;

	MapView(GameView view) {
		this.view = view;
	}

	final void load() {
	}

	final void release() {
	}

	final void update() {
	}

	final void renderScene() {
	}
}
