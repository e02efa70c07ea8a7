/*
 * Tests the Bns screen's bonus. Watching the rewarded video to its reward downloads the bonus and
 * unpacks it under target/twsm. The reward is reached either through Get or, when the video fails
 * to load, after the interstitial. A download or unpack that fails must close the progress dialog
 * and leave a toast naming the file or folder at fault.
 */
package tmpl.swr.met.twsm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class BnsTest extends ServedApp {
    @Test
    public void theVideosRewardDownloadsTheBonus() throws Exception {
        Bns bns = startConsented(Bns.class);
        // Get before the video has loaded: it shows once loaded.
        click(bns.findViewById(R.id.buttonGet));
        // The stubbed rewarded video posts its load one second later, so this idle runs it; the
        // stub's show then plays straight through to onRewarded, which starts the download.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The finished download ends in a dialog that holds buttonRate; clicking it opens a
        // further dialog that holds buttonRateYes.
        click(dialogWith(R.id.buttonRate).findViewById(R.id.buttonRate));
        assertTrue(new File("target/twsm/bonus/extra.txt").isFile());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buttonRateYes));

        // Prev must finish the screen.
        bns.findViewById(R.id.buttonPrev).performClick();
        assertTrue(bns.isFinishing());
    }

    @Test
    public void aVideoThatFailsToLoadGivesTheInterstitialAndTheBonus() throws Exception {
        Bns bns = startConsented(Bns.class);
        click(bns.findViewById(R.id.buttonGet));
        InterstitialAd interstitial = field(bns, "mInterstitialAd");
        assertTrue(interstitial.isLoaded());
        // Called directly, because the stubbed video load never fails.
        bns.onRewardedVideoAdFailedToLoad(3); // as the ad network answers: no video to show
        assertFalse(interstitial.isLoaded());
        dialogWith(R.id.buttonRate);
        assertTrue(new File("target/twsm/bonus/extra.txt").isFile());
    }

    @Test
    public void aFailedBonusDownloadOrUnpackClosesTheProgressWithAMessage() throws Exception {
        fail("/bonus.zip");
        Bns bns = startConsented(Bns.class);
        bns.onRewarded(new RewardItem()); // as the ad SDK does when the video has played
        assertTrue(progressEnd().contains("bonus.zip"));

        // With the 404 context gone, the catch-all context serves bonus.zip from stubs/server
        // again, so this reward gets past the download and fails only when it writes under
        // target/twsm.
        server.removeContext("/bonus.zip");
        assertTrue(new File("target/twsm").createNewFile()); // a file where the folder must be
        bns.onRewarded(new RewardItem());
        assertTrue(progressEnd().contains("target/twsm"));
    }
}
