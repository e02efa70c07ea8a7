/*
 * Checks how Main gets its data file. On a first start it downloads data.json from the local
 * server and caches it, byte for byte, in the app's files folder. With the server stopped, it
 * reads that cache instead. The consent form's message, which the ConsentForm stub builds from the
 * privacy URL, shows which copy the screen got.
 */
package tmpl.swr.met.twsm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DataTest extends ServedApp {
    private static String consentFormText() {
        // The latest dialog is the consent form, because no consent status was stored.
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void firstStartDownloadsCachesAndHandsOnTheData() throws Exception {
        start(Main.class);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                Files.readAllBytes(new File(app.getFilesDir(), "data.json").toPath()));
        // The screen got the data: its consent form names the data's privacy policy.
        assertEquals("Privacy policy: http://localhost:8000/policy.html", consentFormText());
    }

    @Test
    public void withNoServerTheCacheIsRead() throws Exception {
        // With the server stopped, only the file can answer; its changed policy name proves that
        // the cache was read.
        server.stop(0);
        String cached = data().replace("policy.html", "cached.html");
        Files.write(new File(app.getFilesDir(), "data.json").toPath(), cached.getBytes());
        start(Main.class);
        assertEquals("Privacy policy: http://localhost:8000/cached.html", consentFormText());
    }
}
