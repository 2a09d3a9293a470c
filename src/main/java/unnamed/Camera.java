package unnamed;

/**
 * One camera shared by GameScreen (its viewport) and GameView (its camera). World positions
 * become screen positions by subtracting the scroll offset. setBounds gives the world rectangle
 * and makes it the scroll window; setClip narrows or widens that window (the 300 px world map).
 */
public final class Camera {

	public int viewWidth;

	public int viewHeight;

	public int offsetX;

	public int offsetY;

	public Renderer renderer;

	private int clipX;

	private int clipY;

	private int clipWidth = 240;

	private int clipHeight = 320;

	/**
	 * Scrolls so that (x, y) is the top-left corner of the view, kept inside the scroll window.
	 */
	public final void setOrigin(int x, int y) {
		offsetX = limit(x, clipX, clipX + clipWidth - viewWidth);
		offsetY = limit(y, clipY, clipY + clipHeight - viewHeight);
	}

	public final void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	public final void setBounds(int x, int y, int width, int height) {
		setClip(x, y, width, height);
	}

	public final void setClip(int x, int y, int width, int height) {
		clipX = x;
		clipY = y;
		clipWidth = width;
		clipHeight = height;
	}

	public final int toScreenX(int x) {
		return x - offsetX;
	}

	public final int toScreenY(int y) {
		return y - offsetY;
	}

	private static int limit(int value, int low, int high) {
		if (value > high) {
			value = high;
		}
		if (value < low) {
			value = low;
		}
		return value;
	}
}
