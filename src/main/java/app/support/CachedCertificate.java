/*
 * Certificate whose bytes the subclass computes on demand. The result is held only through a weak
 * reference, so it is rebuilt after garbage collection clears it.
 */
package app.support;

import java.lang.ref.WeakReference;

abstract class CachedCertificate extends GoogleCertificate {
    /**
     * A shared reference to null makes the first get() return null, which forces the first
     * computation without a null check on the field.
     */
    private static final WeakReference emptyRef = new WeakReference(null);
    private WeakReference cachedRef = emptyRef;

    protected abstract byte[] computeCertBytes();

    CachedCertificate(byte[] bytes) {
        super(bytes);
    }

    @Override
    final byte[] getCertBytes() {
        // Callers are serialized, so a concurrent caller finds the cache already filled.
        synchronized (this) {
            byte[] bytes = (byte[]) this.cachedRef.get();
            if (bytes != null) {
                return bytes;
            }
            byte[] computed = computeCertBytes();
            this.cachedRef = new WeakReference(computed);
            return computed;
        }
    }
}
