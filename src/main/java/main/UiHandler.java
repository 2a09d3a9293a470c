package main;

import javax.microedition.lcdui.Image;

/**
 * Hands the panel loader the images its nodes name, out of the sets GameView has loaded.
 */
public final class UiHandler {

	private GameView view;

	public UiHandler(GameView view) {
		this.view = view;
	}

	/**
	 * set is mixed, frame, letter, button, item, state, fight or downtips; an unknown set or an
	 * index out of range gives null.
	 */
	public final Image image(String set, int index) {
		Image[] images = null;
		if (set.equals("mixed")) {
			images = view.mixedImages;
		} else if (set.equals("frame")) {
			images = view.frameImages;
		} else if (set.equals("letter")) {
			images = view.letterImages;
		} else if (set.equals("button")) {
			images = view.buttonImages;
		} else if (set.equals("item")) {
			images = view.itemImages;
		} else if (set.equals("state")) {
			images = view.stateImages;
		} else if (set.equals("fight")) {
			images = view.fightImages;
		} else if (set.equals("downtips")) {
			images = view.downtipImages;
		}
		if (images == null || index < 0 || index >= images.length) {
			return null;
		}
		return images[index];
	}
}
