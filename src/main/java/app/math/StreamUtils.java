package app.math;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stream copying. None of the methods closes a stream.
 */
public abstract class StreamUtils {

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Copies until the end of the input; returns the number of bytes copied.
	 */
	public static long copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		long total = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			total += n;
		}
		return total;
	}

	/**
	 * Copies exactly length bytes, leaving the input just after them; an input that ends sooner
	 * throws EOFException.
	 */
	public static void copy(InputStream in, OutputStream out, long length) throws IOException {
		if (copyLimited(in, out, length) < length) {
			throw new EOFException("stream ended before " + length + " bytes");
		}
	}

	/**
	 * Copies at most length bytes, fewer when the input ends first; returns the number copied.
	 */
	public static long copyLimited(InputStream in, OutputStream out, long length) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		long total = 0;
		while (total < length) {
			int n = in.read(buffer, 0, (int) Math.min(buffer.length, length - total));
			if (n == -1) {
				break;
			}
			out.write(buffer, 0, n);
			total += n;
		}
		return total;
	}

	/**
	 * Copies until the end of the input and returns the SHA-256 of the bytes as lower-case hex.
	 * A null input gives null; a null output only hashes.
	 */
	public static String copyWithSha256(InputStream in, OutputStream out) throws IOException {
		if (in == null) {
			return null;
		}
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		byte[] buffer = new byte[BUFFER_SIZE];
		int n;
		while ((n = in.read(buffer)) != -1) {
			digest.update(buffer, 0, n);
			if (out != null) {
				out.write(buffer, 0, n);
			}
		}
		StringBuilder hex = new StringBuilder(64);
		for (byte b : digest.digest()) {
			hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return hex.toString();
	}
}
