package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws whole images in screen coordinates with a Sprite transform and an anchor. graphics and
 * camera are handed over at the start of every paint.
 */
public final class Renderer {

	public Graphics graphics;

	public Camera camera;

	/**
	 * Anchor 0 means TOP|LEFT, as in Graphics.drawImage.
	 */
	public final void drawImage(Image image, int x, int y, int transform, int anchor) {
		if (anchor == 0) {
			anchor = Graphics.TOP | Graphics.LEFT;
		}
		graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y,
				anchor);
	}
}
