/*
 * Single-method callback that is handed a Yi value and a String through onAdReceived.
 */
package ads.nativead;

import com.google.android.gms.internal.ads.Yi;

public interface CustomTemplateListener {
    void onAdReceived(Yi nativeCustomTemplateAd, String string);
}
