// Stand-in for the ad SDK's interstitial: no ad network is reached and show displays nothing;
// a load completes on the main thread, and show uses up a loaded ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // No ad network is reached, so the unit changes nothing.
    }

    /**
     * Never fails, and there is no setAdListener to report the load, unlike the SDK.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
    }
}
