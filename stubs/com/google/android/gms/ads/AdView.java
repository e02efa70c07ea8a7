// Stand-in for the ad SDK's banner view: no ad network is reached; once loaded it shows a plain
// banner-sized placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The SDK throws if the size or the unit id is unset; here only a missing size fails, and no
     * request is made.
     */
    public void loadAd(AdRequest request) {
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(adSize.width, (int) (adSize.height * density)));
        setBackgroundColor(Color.rgb(255, 193, 7));
        setContentDescription("Ad " + adUnitId);
    }
}
