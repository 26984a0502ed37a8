package app.encoding;

import android.util.Base64;

/**
 * Turns bytes into text that survives mail and copy-paste. DEFAULT is Base64 on one line.
 */
public final class ByteEncoding {

    public static final ByteEncoding DEFAULT = new ByteEncoding(Base64.NO_WRAP);

    private final int flags;

    private ByteEncoding(int flags) {
        this.flags = flags;
    }

    public String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, flags);
    }
}
