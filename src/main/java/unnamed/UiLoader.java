/*
 * Turns a text resource into a tree of UiNode boxes. load reads the whole resource through
 * readText, cuts it into lines, takes each line's leading tabs as its depth, and passes the rest
 * to parse. It then hangs the node under the last node read one level up. parse fills the node
 * from five positional words and the key=value words after them, reading the static screen size
 * and handler, so setScreenSize and setHandler must be called before load.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import main.GameView;
import main.UiHandler;

/**
 * Reads a panel from a .uid file: one node a line, "tag x y w h" followed by key=value pairs
 * (fill=RRGGBB, line=RRGGBB, img=set:index, tab=n, and tabs=n on the root). Leading tabs give
 * the depth, and '#' starts a comment line. Images come from the handler set before the load.
 */
public final class UiLoader {

	/**
	 * Created on the first getInstance call and returned by every later one.
	 */
	private static UiLoader instance;

	private static UiHandler handler;

	private static int screenWidth;

	private static int screenHeight;

	private UiLoader() {
	}

	public static UiLoader getInstance(GameView view) {
		if (instance == null) {
			instance = new UiLoader();
		}
		return instance;
	}

	public static void setHandler(UiHandler uiHandler) {
		handler = uiHandler;
	}

	/**
	 * Width or height 0 in a file stands for the whole screen.
	 */
	public static void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	public final UiNode load(String path) {
		// Holds the current chain of ancestors: entry d is the last node read at depth d.
		Vector parents = new Vector();
		// A later depth-0 line replaces the root, and a resource with no node lines leaves null.
		UiNode root = null;
		String text = readText(path);
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end);
			start = end + 1;
			int depth = 0;
			while (depth < line.length() && line.charAt(depth) == '\t') {
				depth++;
			}
			// Trimming after the tabs are counted also drops a trailing carriage return from CRLF
			// text.
			line = line.trim();
			if (line.length() == 0 || line.charAt(0) == '#') {
				continue;
			}
			UiNode node = parse(line);
			// Cutting the chain to depth forgets the deeper nodes of the previous branch, so each
			// line may be at most one tab deeper than the node line before it, or its parent entry
			// here is null.
			parents.setSize(depth);
			if (depth == 0) {
				root = node;
			} else {
				((UiNode) parents.elementAt(depth - 1)).children.addElement(node);
			}
			parents.addElement(node);
		}
		return root;
	}

	private UiNode parse(String line) {
		Vector words = new Vector();
		int start = 0;
		while (start < line.length()) {
			int end = line.indexOf(' ', start);
			if (end < 0) {
				end = line.length();
			}
			// Consecutive spaces give empty words, which are skipped.
			if (end > start) {
				words.addElement(line.substring(start, end));
			}
			start = end + 1;
		}
		UiNode node = new UiNode();
		node.tag = (String) words.elementAt(0);
		node.x = Integer.parseInt((String) words.elementAt(1));
		node.y = Integer.parseInt((String) words.elementAt(2));
		node.width = Integer.parseInt((String) words.elementAt(3));
		node.height = Integer.parseInt((String) words.elementAt(4));
		if (node.width == 0) {
			node.width = screenWidth;
		}
		if (node.height == 0) {
			node.height = screenHeight;
		}
		for (int i = 5; i < words.size(); i++) {
			String word = (String) words.elementAt(i);
			int split = word.indexOf('=');
			String key = word.substring(0, split);
			String value = word.substring(split + 1);
			if (key.equals("fill")) {
				// Colours are hex: fill=FF0000 gives 16711680.
				node.fill = Integer.parseInt(value, 16);
			} else if (key.equals("line")) {
				node.line = Integer.parseInt(value, 16);
			} else if (key.equals("tab")) {
				node.tab = Integer.parseInt(value);
			} else if (key.equals("tabs")) {
				node.tabs = Integer.parseInt(value);
			} else if (key.equals("img")) {
				int colon = value.indexOf(':');
				node.image = handler.image(value.substring(0, colon),
						Integer.parseInt(value.substring(colon + 1)));
			}
		}
		return node;
	}

	private static String readText(String path) {
		StringBuffer text = new StringBuffer();
		try {
			InputStream in = UiLoader.class.getResourceAsStream(path);
			int c;
			while ((c = in.read()) != -1) {
				text.append((char) c);
			}
			in.close();
		} catch (Exception e) {
			System.out.println("ui " + path + ": " + e);
		}
		return text.toString();
	}
}
