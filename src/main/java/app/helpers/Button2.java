package app.helpers;

import android.util.Base64;

import app.drawing.Resources2;

/**
 * Text form of binary data (Resources2.codec): Base64 without line breaks. Plans are stored in the
 * database this way (deflated project data).
 */
public class Button2 implements Resources2.Codec {
	@Override
	public String encode(byte[] bytes) {
		return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	@Override
	public byte[] decode(String code) {
		return code == null ? null : Base64.decode(code, Base64.DEFAULT);
	}
}
