package main;

/**
 * The story: the objective chain of sections 0-69 and the opening scene.
 */
final class EventScript {

	GameView view;

	int[] savedPosition;

	EventScript(GameView view) {
		this.view = view;
	}

	final void load() {
	}

	final void release() {
	}

	final void update() {
	}

	final void updateEffects() {
	}

	final void next() {
	}

	final void cancel() {
	}

	final void close() {
	}

	final void resume() {
	}
}
