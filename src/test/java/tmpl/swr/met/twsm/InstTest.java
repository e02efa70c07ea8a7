/*
 * Tests the Inst screen's install. Install downloads main.zip from the local server and unpacks it
 * under target/twsm. A dialog then offers the bonus screen and a rating: yes opens the store page
 * and no opens a mail to support, each in a chooser. Further tests check that a zip entry climbing
 * out of the folder is skipped, and that a failed download or unpack closes the progress with a
 * toast naming the file or folder.
 */
package tmpl.swr.met.twsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InstTest extends ServedApp {
    @Test
    public void installUnpacksTheFilesThenOffersBonusAndRating() throws Exception {
        Inst inst = startConsented(Inst.class);
        click(inst.findViewById(R.id.buttonInstall));
        // Kept, because each Rate click makes the rating dialog the latest one, while the later
        // clicks go back to this dialog.
        Dialog installed = dialogWith(R.id.buttonGetBonus);
        assertTrue(new File("target/twsm/pack/textures.txt").isFile());

        click(installed.findViewById(R.id.buttonRate));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonRateYes));
        Intent store = chosen(inst);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=tmpl.swr.met.twsm", store.getDataString());

        click(installed.findViewById(R.id.buttonRate));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonRateNot));
        // chosen takes the next started intent, so this reads the second chooser and not the store
        // one again.
        Intent email = chosen(inst);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:support%40example.com?subject=Suggestions%20for%20improvement",
                email.getDataString());

        click(installed.findViewById(R.id.buttonGetBonus));
        assertEquals(Bns.class.getName(), started(inst));

        // Read before Prev finishes the screen; a false flag afterwards shows that leaving showed
        // the interstitial.
        InterstitialAd interstitial = field(inst, "mInterstitialAd");
        inst.findViewById(R.id.buttonPrev).performClick();
        assertTrue(inst.isFinishing());
        assertFalse(interstitial.isLoaded());
    }

    @Test
    public void installSkipsAnEntryOutsideTheFolder() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Both entries are empty. Resolved against target/twsm, the first name "../outside.txt"
        // would land at target/outside.txt, which is the file checked below.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("../outside.txt"));
            zip.putNextEntry(new ZipEntry("pack/inside.txt"));
        }
        serve("/main.zip", bytes.toByteArray());
        // Deleted first so that only this run's unpack could make it exist.
        new File("target/outside.txt").delete();
        Inst inst = startConsented(Inst.class);
        click(inst.findViewById(R.id.buttonInstall));
        dialogWith(R.id.buttonGetBonus);
        assertTrue(new File("target/twsm/pack/inside.txt").isFile());
        assertFalse(new File("target/outside.txt").exists());
    }

    @Test
    public void aFailedDownloadOrUnpackClosesTheProgressWithAMessage() throws Exception {
        fail("/main.zip");
        Inst inst = startConsented(Inst.class);
        click(inst.findViewById(R.id.buttonInstall));
        assertTrue(progressEnd().contains("main.zip"));

        // Once the 404 context is removed, the catch-all serves main.zip again, so this install
        // fails at the unpack instead of the download.
        server.removeContext("/main.zip");
        assertTrue(new File("target/twsm").createNewFile()); // a file where the folder must be
        click(inst.findViewById(R.id.buttonInstall));
        assertTrue(progressEnd().contains("target/twsm"));
    }
}
