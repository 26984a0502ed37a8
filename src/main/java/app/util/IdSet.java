/*
 * Stores ints in an array that doubles when full; get and set reject indices at or past the used
 * size, clear keeps the array, and toArray returns a copy trimmed to the used size.
 */
package app.util;

import java.util.Arrays;

/**
 * Growable list of primitive ints (indices, ids, run starts and drawing commands).
 */
public class IdSet {

	private int[] data;
	private int size;

	public IdSet() {
		this(16);
	}

	public IdSet(int capacity) {
		// With the floor of 4, a capacity of 0 gives length 4, so the doubling in add always grows
		// the array.
		data = new int[Math.max(capacity, 4)];
	}

	public void add(int value) {
		if (size == data.length) {
			data = Arrays.copyOf(data, data.length * 2);
		}
		data[size++] = value;
	}

	public int get(int index) {
		if (index >= size) {
			throw new IndexOutOfBoundsException("index " + index + ", size " + size);
		}
		return data[index];
	}

	public void set(int index, int value) {
		if (index >= size) {
			throw new IndexOutOfBoundsException("index " + index + ", size " + size);
		}
		data[index] = value;
	}

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public void clear() {
		size = 0;
	}

	public int[] toArray() {
		return Arrays.copyOf(data, size);
	}
}
