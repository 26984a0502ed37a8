/*
 * Runnable that clears the owner's store once its expiry time has passed, while -1 skips the
 * check. The comparison is strict: with expiry 1000, a clock at 1000 keeps the store and one at
 * 1001 clears it.
 */
package appset.client;

import app.gms.util.Clock;

final class ExpiryCheckTask implements Runnable {
    final CachedAppSetIdProvider owner;

    ExpiryCheckTask(CachedAppSetIdProvider cachedAppSetIdProvider, Scheduler scheduler) {
        this.owner = cachedAppSetIdProvider;
    }

    @Override // java.lang.Runnable
    public final void run() {
        long expiryTime = this.owner.getExpiryTime();
        if (expiryTime != -1 && Clock.getInstance().currentTimeMillis() > expiryTime) {
            CachedAppSetIdProvider.clearStore(CachedAppSetIdProvider.storeOf(this.owner));
        }
    }
}
