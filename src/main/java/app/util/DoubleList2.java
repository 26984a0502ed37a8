/*
 * Stores floats in an array that doubles when full; get and set reject indices at or past the used
 * size rather than the array length, clear keeps the array, and toArray returns a copy trimmed to
 * the used size.
 */
package app.util;

import java.util.Arrays;

/**
 * Growable list of primitive floats (vertex positions, normals and screen coordinates).
 */
public class DoubleList2 {

	private float[] data;
	private int size;

	public DoubleList2() {
		this(16);
	}

	public DoubleList2(int capacity) {
		// The floor of 4 means a requested capacity of 0 still gives a non-empty array, so the
		// doubling in add always grows it.
		data = new float[Math.max(capacity, 4)];
	}

	public void add(float value) {
		if (size == data.length) {
			data = Arrays.copyOf(data, data.length * 2);
		}
		data[size++] = value;
	}

	public void append(float value) {
		add(value);
	}

	public float get(int index) {
		if (index >= size) {
			throw new IndexOutOfBoundsException("index " + index + ", size " + size);
		}
		return data[index];
	}

	public void set(int index, float value) {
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

	public float[] toArray() {
		return Arrays.copyOf(data, size);
	}
}
