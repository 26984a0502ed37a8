/*
 * Wraps raw signature bytes as a certificate whose hash covers only the first 25 bytes, while
 * equality compares the whole array.
 */
package app.support;

import java.util.Arrays;

final class ByteArrayCertificate extends GoogleCertificate {
    private final byte[] certBytes;

    ByteArrayCertificate(byte[] bytes) {
        // Bytes past index 24 are left out of the hash, and a shorter input is zero-padded to 25.
        super(Arrays.copyOfRange(bytes, 0, 25));
        this.certBytes = bytes;
    }

    @Override
    final byte[] getCertBytes() {
        return this.certBytes;
    }
}
