package util;

/**
 * Bytes received in pieces, taken out a line at a time. When more arrives than it holds, the oldest bytes
 * are dropped.
 */
public class LineBuffer {
	private final byte[] buffer;
	private int count;

	public LineBuffer(int capacity) {
		buffer = new byte[capacity];
	}

	/** Adds data[0 .. length - 1]; a length below 1 (the end of a stream) adds nothing. */
	public void append(byte[] data, int length) {
		for (int i = 0; i < length; i++) {
			if (count == buffer.length) {
				System.arraycopy(buffer, 1, buffer, 0, count - 1);
				count--;
			}
			buffer[count++] = data[i];
		}
	}

	public boolean contains(byte value) {
		return indexOf(value) >= 0;
	}

	/** Removes every byte that is one of values. */
	public void strip(byte[] values) {
		int kept = 0;
		for (int i = 0; i < count; i++) {
			boolean strip = false;
			for (byte value : values) {
				if (buffer[i] == value) {
					strip = true;
					break;
				}
			}
			if (!strip) {
				buffer[kept++] = buffer[i];
			}
		}
		count = kept;
	}

	/**
	 * Moves the bytes before the first delimiter into out (as many as fit) and drops them with the
	 * delimiter; returns how many were copied. Without a delimiter nothing is taken and 0 is returned.
	 */
	public int read(byte[] out, byte delimiter) {
		final int index = indexOf(delimiter);
		if (index < 0) {
			return 0;
		}
		final int length = Math.min(index, out.length);
		System.arraycopy(buffer, 0, out, 0, length);
		count -= index + 1;
		System.arraycopy(buffer, index + 1, buffer, 0, count);
		return length;
	}

	private int indexOf(byte value) {
		for (int i = 0; i < count; i++) {
			if (buffer[i] == value) {
				return i;
			}
		}
		return -1;
	}
}
