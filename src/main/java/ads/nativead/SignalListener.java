/*
 * Single-method callback that is handed a Yi value through onSignalReady.
 */
package ads.nativead;

import com.google.android.gms.internal.ads.Yi;

public interface SignalListener {
    void onSignalReady(Yi nativeCustomTemplateAd);
}
