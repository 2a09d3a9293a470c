package unnamed;

/**
 * The states to return to from sub-screens. top is -1 while empty.
 */
public final class StateStack {

	public int top = -1;

	public int[] entries;

	public StateStack(int capacity) {
		entries = new int[capacity];
	}

	public final void push(int state) {
		entries[++top] = state;
	}

	public final int pop() {
		int state = entries[top];
		entries[top--] = 0;
		return state;
	}
}
