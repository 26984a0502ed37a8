package app.math;

import java.io.OutputStream;

/**
 * An output stream that keeps nothing; writing a plan into it only yields the revision hash the
 * writer returns.
 */
public final class Hasher extends OutputStream {
	@Override
	public void write(int b) {
	}

	@Override
	public void write(byte[] b, int off, int len) {
	}
}
