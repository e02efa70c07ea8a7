// Stand-in for the ad SDK's AdSize: the size, in dp, of the placeholder that a loaded AdView shows.
package com.google.android.gms.ads;

import android.view.ViewGroup;

public class AdSize {
    /**
     * Height is fixed at 50 dp here, whereas the SDK's smart banner height depends on the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, 50);

    final int width, height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
