/*
 * Holds a context, ad unit id, request and listener until run, which passes the request, converted
 * by toInternalRequest, and the listener to d on a yq built from the context and id. An
 * IllegalStateException from that work goes to b, tagged "RewardedAd.load".
 */
package ads;

import adrequest.LoadRequest;

import android.content.Context;

import com.google.android.gms.internal.ads.mp;
import com.google.android.gms.internal.ads.yq;

final class RewardedAdLoadTask implements Runnable {

    private final Context context;

    private final String adUnitId;

    private final LoadRequest adRequest;

    private final RewardedAdLoadListener loadCallback;

    RewardedAdLoadTask(
            Context context,
            String adUnitId,
            LoadRequest adRequest,
            RewardedAdLoadListener loadCallback
    ) {

        this.context = context;

        this.adUnitId = adUnitId;

        this.adRequest = adRequest;

        this.loadCallback = loadCallback;
    }

    @Override
    public final void run() {

        try {

            new yq(
                    context,
                    adUnitId
            ).d(
                    adRequest.toInternalRequest(),

                    loadCallback
            );

        } catch (IllegalStateException e) {

            // The exception stops here and is not rethrown; any other exception type escapes run.
            mp.c(
                    context
            ).b(
                    e,

                    "RewardedAd.load"
            );
        }
    }
}
