/*
 * Binder interface for a remote ad loader that can request an ad, register a load callback or stop
 * loading, each call taking a string first.
 */
package ads.preload;

import android.os.IInterface;

import com.google.android.gms.ads.internal.client.zze;

public interface AdLoaderBinder extends IInterface {
    void requestAd(String str, zze details);

    void registerListener(String str, AdLoadCallback callback);

    void stopLoading(String str);
}
