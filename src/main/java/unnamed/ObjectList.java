package unnamed;

/**
 * A list of fixed capacity over a public backing array; items.length is the capacity.
 */
public final class ObjectList {

	public Object[] items;

	public int size;

	public ObjectList() {
		this(40);
	}

	public ObjectList(int capacity) {
		items = new Object[capacity];
	}

	public final Object get(int index) {
		return items[index];
	}

	/**
	 * An element added to a full list is dropped; callers check free() first.
	 */
	public final void add(Object item) {
		if (size < items.length) {
			items[size++] = item;
		}
	}

	public final void remove(int index) {
		System.arraycopy(items, index + 1, items, index, size - index - 1);
		items[--size] = null;
	}

	public final void clear() {
		for (int i = 0; i < size; i++) {
			items[i] = null;
		}
		size = 0;
	}

	public final int free() {
		return items.length - size;
	}
}
