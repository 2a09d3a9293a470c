package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One box of a panel: an optional fill, border and image at panel coordinates, and its children.
 * A node with a tab is drawn only while the root's selected tab equals it.
 */
public final class UiNode {

	public String tag;

	public int x;

	public int y;

	int width;

	int height;

	int fill = -1;

	int line = -1;

	Image image;

	int tab = -1;

	int tabs = 1;

	public int selected;

	Vector children = new Vector();

	/**
	 * Direction 4 goes to the previous tab and 8 to the next, wrapping; 0 changes nothing.
	 */
	public final void scroll(int direction) {
		if (direction == 4) {
			selected = (selected + tabs - 1) % tabs;
		} else if (direction == 8) {
			selected = (selected + 1) % tabs;
		}
	}

	/**
	 * The first node of this tree, depth first, with the tag; null when there is none.
	 */
	public final UiNode find(String name) {
		if (name.equals(tag)) {
			return this;
		}
		for (int i = 0; i < children.size(); i++) {
			UiNode found = ((UiNode) children.elementAt(i)).find(name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public final void setImage(Image image) {
		this.image = image;
	}

	public final void draw(Graphics g, int dx, int dy) {
		draw(g, dx, dy, selected);
	}

	private void draw(Graphics g, int dx, int dy, int rootTab) {
		if (tab != -1 && tab != rootTab) {
			return;
		}
		if (fill != -1) {
			g.setColor(fill);
			g.fillRect(x + dx, y + dy, width, height);
		}
		if (line != -1) {
			g.setColor(line);
			g.drawRect(x + dx, y + dy, width - 1, height - 1);
		}
		if (image != null) {
			g.drawImage(image, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
		}
		for (int i = 0; i < children.size(); i++) {
			((UiNode) children.elementAt(i)).draw(g, dx, dy, rootTab);
		}
	}
}
