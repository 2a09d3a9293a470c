package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Image;

/**
 * Resource loading and small helpers. Data files (.mou, .thumb) are plain text: decimal
 * numbers separated by spaces or line breaks, and lines starting with '#' are comments.
 */
public final class Tools {

	private static Random random = new Random();

	private Tools() {
	}

	/**
	 * A missing image is reported and gives null.
	 */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			System.out.println("image " + path + ": " + e);
			return null;
		}
	}

	/**
	 * Loads dir/0.png to dir/(count - 1).png.
	 */
	public static Image[] loadImages(String dir, int count) {
		Image[] images = new Image[count];
		for (int i = 0; i < count; i++) {
			images[i] = loadImage(dir + "/" + i + ".png");
		}
		return images;
	}

	/**
	 * A table of rows x cols numbers, row by row.
	 */
	public static short[][] loadShorts(int rows, int cols, String path) {
		short[] numbers = readNumbers(path);
		short[][] table = new short[rows][cols];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				table[i][j] = numbers[i * cols + j];
			}
		}
		return table;
	}

	/**
	 * The file gives its own sizes: the row count, then for each row its column count, for each
	 * column its list count, and for each list its length followed by its numbers.
	 */
	public static short[][][][] loadShortTable(String path) {
		short[] numbers = readNumbers(path);
		int at = 0;
		short[][][][] table = new short[numbers[at++]][][][];
		for (int row = 0; row < table.length; row++) {
			table[row] = new short[numbers[at++]][][];
			for (int col = 0; col < table[row].length; col++) {
				table[row][col] = new short[numbers[at++]][];
				for (int list = 0; list < table[row][col].length; list++) {
					short[] values = new short[numbers[at++]];
					for (int i = 0; i < values.length; i++) {
						values[i] = numbers[at++];
					}
					table[row][col][list] = values;
				}
			}
		}
		return table;
	}

	/**
	 * Every number of a text resource in order; an unreadable file gives none.
	 */
	public static short[] readNumbers(String path) {
		short[] numbers = new short[64];
		int count = 0;
		try {
			InputStream in = Tools.class.getResourceAsStream(path);
			int value = 0;
			int sign = 1;
			boolean inNumber = false;
			boolean comment = false;
			int c;
			do {
				c = in.read();
				if (comment) {
					comment = c != '\n' && c != -1;
				} else if (c >= '0' && c <= '9') {
					value = value * 10 + c - '0';
					inNumber = true;
				} else if (c == '-') {
					sign = -1;
				} else {
					if (inNumber) {
						if (count == numbers.length) {
							short[] larger = new short[count * 2];
							System.arraycopy(numbers, 0, larger, 0, count);
							numbers = larger;
						}
						numbers[count++] = (short) (sign * value);
					}
					value = 0;
					sign = 1;
					inNumber = false;
					comment = c == '#';
				}
			} while (c != -1);
			in.close();
		} catch (Exception e) {
			System.out.println("data " + path + ": " + e);
		}
		short[] result = new short[count];
		System.arraycopy(numbers, 0, result, 0, count);
		return result;
	}

	/**
	 * A number from 0 to n - 1.
	 */
	public static int random(int n) {
		return (random.nextInt() & 0x7fffffff) % n;
	}

	/**
	 * A number from low to high, both included.
	 */
	public static int randomBetween(int low, int high) {
		return low + random(high - low + 1);
	}

	public static void collect() {
		System.gc();
	}
}
