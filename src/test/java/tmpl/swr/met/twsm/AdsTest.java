/*
 * Checks the ads on Main for a user who chose personalized ads. A banner AdView goes into
 * layoutAdView only when the served data names a banner, and Next shows the interstitial that was
 * loaded at start. The second test replaces the data's "banner" text with "none" before the start,
 * which leaves layoutAdView empty.
 */
package tmpl.swr.met.twsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;

public class AdsTest extends ServedApp {
    @Test
    public void bannerShowsAndNextShowsTheInterstitial() throws Exception {
        Main main = startConsented(Main.class);
        assertEquals(1, main.layoutAdView.getChildCount());
        assertTrue(main.layoutAdView.getChildAt(0) instanceof AdView);

        InterstitialAd interstitial = field(main, "mInterstitialAd");
        assertTrue(interstitial.isLoaded());
        main.findViewById(R.id.buttonNext).performClick();
        // InterstitialAd here clears its loaded flag only in show, so a false flag proves that
        // Next showed it.
        assertFalse(interstitial.isLoaded());
    }

    @Test
    public void noBannerWhenTheDataNamesNone() throws Exception {
        serve("/data.json", data().replace("\"banner\"", "\"none\"").getBytes());
        Main main = startConsented(Main.class);
        assertEquals(0, main.layoutAdView.getChildCount());
    }
}
