/*
 * Server-side binder stub for AdPreloader. It reads each transaction's arguments in the caller's
 * write order and calls the matching abstract method. It then writes a no-exception header
 * followed by any result. Callback binders are turned into local objects when they live in the
 * same process, or into proxies otherwise. Subclasses supply the actual preloading behaviour.
 */
package ads.preload;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zzft;
import com.google.android.gms.internal.ads.Wc;
import com.google.android.gms.internal.ads.Xc;
import com.google.android.gms.internal.ads.Xm;
import com.google.android.gms.internal.ads.Ym;
import com.google.android.gms.internal.ads.Zd;
import com.google.android.gms.internal.ads.pq;

import app.ads.config.QfFt;

import java.util.ArrayList;

public abstract class AdPreloaderStub extends Wc implements AdPreloader {
    public AdPreloaderStub() {
        // Callers must use this same descriptor string, or the base class will not accept their
        // transactions.
        super("com.google.android.gms.ads.internal.client.IAdPreloader");
    }

    // Reads the arguments for each transaction code and writes the result to the reply.
    @Override
    protected final boolean I5(int code, Parcel parcel, Parcel reply, int flags) {
        // Each number is part of the wire protocol shared with callers; renumbering a case sends
        // calls to the wrong method.
        switch (code) {
            case 1: {
                Triangulator triangulator = null;
                // The list is read before the callback binder because the caller writes them in
                // that order.
                ArrayList configs = parcel.createTypedArrayList(zzft.CREATOR);
                IBinder binder = parcel.readStrongBinder();
                // A null binder leaves triangulator null, and that null is passed on to
                // preloadAds.
                if (binder != null) {
                    // A same-process callback is used directly, so calls skip parceling; a remote
                    // one is wrapped in TriangulatorProxy.
                    IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdPreloadCallback");
                    if (localInterface instanceof Triangulator) {
                        triangulator = (Triangulator) localInterface;
                    } else {
                        triangulator = new TriangulatorProxy(binder);
                    }
                }
                // Every case calls this after its last read and before calling the implementation.
                Xc.h(parcel);
                preloadAds(configs, triangulator);
                // The no-exception header must come before any payload, because the caller reads
                // it first.
                reply.writeNoException();
                return true;
            }
            case 2: {
                String id = parcel.readString();
                Xc.h(parcel);
                boolean result = hasAd(id);
                reply.writeNoException();
                // Booleans go back as ints; for example, hasAd returning true writes 1 and false
                // writes 0.
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 3: {
                String id = parcel.readString();
                Xc.h(parcel);
                pq ad = getRewardedAd(id);
                reply.writeNoException();
                // Interface-typed results use Xc.e here and in cases 5, 7, 11, 12 and 13.
                Xc.e(reply, ad);
                return true;
            }
            case 4: {
                String id = parcel.readString();
                Xc.h(parcel);
                boolean result = isLoading(id);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 5: {
                String id = parcel.readString();
                Xc.h(parcel);
                Zd ad = getNativeAd(id);
                reply.writeNoException();
                Xc.e(reply, ad);
                return true;
            }
            case 6: {
                String id = parcel.readString();
                Xc.h(parcel);
                boolean result = isAdAvailable(id);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 7: {
                String id = parcel.readString();
                Xc.h(parcel);
                PreloadedAd ad = getAdInfo(id);
                reply.writeNoException();
                Xc.e(reply, ad);
                return true;
            }
            // This case has no braces, so options is in scope for the rest of the switch; a later
            // brace-less case cannot declare another options.
            case 8:
                // Unlike cases 1 and 9, turning the binder into an interface is left to Xm.J5.
                Ym options = Xm.J5(parcel.readStrongBinder());
                Xc.h(parcel);
                setPreloadOptions(options);
                reply.writeNoException();
                return true;
            case 9: {
                AdLoaderBinder adLoaderBinder = null;
                String id = parcel.readString();
                // The config parcelable sits between the string and the binder, matching the
                // caller's write order.
                zzft config = (zzft) Xc.b(parcel, zzft.CREATOR);
                IBinder binder = parcel.readStrongBinder();
                if (binder != null) {
                    // The local interface is looked up under the descriptor in
                    // QfFt.qPLJXtjGiCEMrk; a non-matching local object falls back to
                    // AdLoaderBinderProxy.
                    IInterface localInterface = binder.queryLocalInterface(QfFt.qPLJXtjGiCEMrk);
                    if (localInterface instanceof AdLoaderBinder) {
                        adLoaderBinder = (AdLoaderBinder) localInterface;
                    } else {
                        adLoaderBinder = new AdLoaderBinderProxy(binder);
                    }
                }
                Xc.h(parcel);
                boolean result = preloadAd(id, config, adLoaderBinder);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 10: {
                // In cases 10, 14, 16 and 17 the format int is read before the string.
                int format = parcel.readInt();
                String id = parcel.readString();
                Xc.h(parcel);
                boolean result = isAdPreloaded(format, id);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 11: {
                String id = parcel.readString();
                Xc.h(parcel);
                PreloadedAd ad = getInterstitialAdOrNull(id);
                reply.writeNoException();
                Xc.e(reply, ad);
                return true;
            }
            case 12: {
                String id = parcel.readString();
                Xc.h(parcel);
                Zd ad = getCachedNativeAd(id);
                reply.writeNoException();
                Xc.e(reply, ad);
                return true;
            }
            case 13: {
                String id = parcel.readString();
                Xc.h(parcel);
                pq ad = getInterstitialAd(id);
                reply.writeNoException();
                Xc.e(reply, ad);
                return true;
            }
            case 14: {
                int format = parcel.readInt();
                String id = parcel.readString();
                Xc.h(parcel);
                zzft config = getAdSizeFor(format, id);
                reply.writeNoException();
                // Parcelable results use Xc.d here and in case 15, unlike the interface results
                // above.
                Xc.d(reply, config);
                return true;
            }
            case 15: {
                int format = parcel.readInt();
                Xc.h(parcel);
                Bundle bundle = getBundle(format);
                reply.writeNoException();
                Xc.d(reply, bundle);
                return true;
            }
            case 16: {
                int format = parcel.readInt();
                String id = parcel.readString();
                Xc.h(parcel);
                int count = getAdCount(format, id);
                reply.writeNoException();
                // The count is written as a plain int with no 1/0 conversion.
                reply.writeInt(count);
                return true;
            }
            case 17: {
                int format = parcel.readInt();
                String id = parcel.readString();
                Xc.h(parcel);
                boolean result = canPreload(format, id);
                reply.writeNoException();
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case 18: {
                int format = parcel.readInt();
                Xc.h(parcel);
                // For a void method, only the no-exception header is written back.
                destroyPreloads(format);
                reply.writeNoException();
                return true;
            }
            default:
                // Returning false leaves unknown codes unhandled by this stub.
                return false;
        }
    }
}
