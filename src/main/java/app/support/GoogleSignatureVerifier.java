/*
 * Checks whether a package's signing certificate matches one of the known certificates. It holds a
 * lazily created singleton that initializes the certificate registry on first use. The signature
 * is wrapped as a ByteArrayCertificate and compared against each candidate in turn. isGoogleSigned
 * chooses between all known certificates and only the first one.
 */
package app.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;

import common.Preconditions;

public class GoogleSignatureVerifier {

    private static GoogleSignatureVerifier instance;

    private final Context appContext;

    public GoogleSignatureVerifier(Context context) {
        // The application context is kept rather than the caller's context, so the singleton does
        // not hold a shorter-lived context.
        appContext = context.getApplicationContext();
    }

    public static GoogleSignatureVerifier getInstance(Context context) {
        Preconditions.checkNotNull(context);
        synchronized (GoogleSignatureVerifier.class) {
            if (instance == null) {
                // The registry is initialized once, under the class lock, before the instance
                // exists.
                CertificateRegistry.init(context);
                instance = new GoogleSignatureVerifier(context);
            }
        }
        return instance;
    }

    static final GoogleCertificate firstMatchingSignature(PackageInfo packageInfo, GoogleCertificate... certificates) {
        Signature[] signatures = packageInfo.signatures;
        if (signatures == null) {
            return null;
        }
        // Only a package with exactly one signature is checked. Any other count returns null.
        if (signatures.length != 1) {
            Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            return null;
        }
        ByteArrayCertificate byteArrayCertificate = new ByteArrayCertificate(packageInfo.signatures[0].toByteArray());
        for (int i = 0; i < certificates.length; i++) {
            // Returns the first candidate in array order that matches, not the package's own
            // certificate object.
            if (certificates[i].equals(byteArrayCertificate)) {
                return certificates[i];
            }
        }
        return null;
    }

    public static final boolean isGoogleSigned(PackageInfo packageInfo, boolean allowAllCertificates) {
        int i = 7 ^ 0;
        PackageInfo checkedInfo;
        // For the Play Store and Play services package names, the full set is kept only when the
        // app has either system flag. Otherwise the check falls back to the first certificate
        // alone. Other packages keep the caller's choice.
        if (allowAllCertificates) {
            if (packageInfo != null) {
                if ("com.android.vending".equals(packageInfo.packageName) || "com.google.android.gms".equals(packageInfo.packageName)) {
                    ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                    // 129 = FLAG_SYSTEM | FLAG_UPDATED_SYSTEM_APP
                    allowAllCertificates &= applicationInfo != null && (applicationInfo.flags & 129) != 0;
                }
            }
            checkedInfo = packageInfo;
        } else {
            checkedInfo = packageInfo;
        }
        // A null package or null signatures gives false. Otherwise true means some accepted
        // certificate matched.
        return packageInfo != null && checkedInfo.signatures != null && (allowAllCertificates ? firstMatchingSignature(checkedInfo, KnownSignatures.signatures) : firstMatchingSignature(checkedInfo, KnownSignatures.signatures[0])) != null;
    }
}
