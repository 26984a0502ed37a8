/*
 * Stores longs in an array that doubles when full; the copy constructor and addAll bulk-copy
 * another list's used values, and clear keeps the array.
 */
package app.util;

import java.util.Arrays;

/**
 * Growable list of primitive longs (encoded fixed-point coordinates).
 */
public class Vector {

	private long[] data;
	private int size;

	public Vector() {
		data = new long[16];
	}

	public Vector(Vector source) {
		// Copies only up to the used size, with at least 4 slots, so an empty source still leaves
		// room for add to double.
		data = Arrays.copyOf(source.data, Math.max(source.size, 4));
		size = source.size;
	}

	public void add(long value) {
		if (size == data.length) {
			data = Arrays.copyOf(data, data.length * 2);
		}
		data[size++] = value;
	}

	public void addAll(Vector other) {
		if (size + other.size > data.length) {
			data = Arrays.copyOf(data, Math.max(size + other.size, data.length * 2));
		}
		System.arraycopy(other.data, 0, data, size, other.size);
		size += other.size;
	}

	public long get(int index) {
		if (index >= size) {
			throw new IndexOutOfBoundsException("index " + index + ", size " + size);
		}
		return data[index];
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
}
