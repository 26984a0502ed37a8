package app.util;

import java.util.Arrays;

/**
 * Growable list of primitive doubles, used for flat coordinate lists (x,y pairs or x,y,z triples).
 */
public class DoubleList {

	private double[] data;
	private int size;

	public DoubleList() {
		this(16);
	}

	public DoubleList(int capacity) {
		data = new double[Math.max(capacity, 4)];
	}

	public void ensureCapacity(int capacity) {
		if (capacity > data.length) {
			data = Arrays.copyOf(data, Math.max(capacity, data.length * 2));
		}
	}

	public void add(double value) {
		ensureCapacity(size + 1);
		data[size++] = value;
	}

	public void addAll(DoubleList other) {
		ensureCapacity(size + other.size);
		System.arraycopy(other.data, 0, data, size, other.size);
		size += other.size;
	}

	public double get(int index) {
		if (index >= size) {
			throw new IndexOutOfBoundsException("index " + index + ", size " + size);
		}
		return data[index];
	}

	public void set(int index, double value) {
		if (index >= size) {
			throw new IndexOutOfBoundsException("index " + index + ", size " + size);
		}
		data[index] = value;
	}

	/**
	 * Removes the value at index; later values move down one place.
	 */
	public void removeAt(int index) {
		if (index >= size) {
			throw new IndexOutOfBoundsException("index " + index + ", size " + size);
		}
		System.arraycopy(data, index + 1, data, index, size - index - 1);
		size--;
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

	/**
	 * Same as clear: empties the list and keeps its capacity.
	 */
	public void reset() {
		size = 0;
	}

	public double[] toArray() {
		return Arrays.copyOf(data, size);
	}
}
