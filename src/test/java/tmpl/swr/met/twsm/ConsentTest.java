/*
 * Drives the ad-consent flow of each screen. With no stored choice, Main keeps its spinner and
 * shows the consent form. A button on the form stores the choice in shared preferences, and later
 * screens read it there without asking again. The stored status and the EEA flag decide the
 * AdRequest that Main builds, which is read back through its network extras. A form that fails to
 * load, or data with no ad section, must still take each screen past its spinner.
 */
package tmpl.swr.met.twsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ConsentTest extends ServedApp {
    /**
     * The screens that each keep a consent form in a field named form; the two loops below run
     * every one of them.
     */
    private static final List<Class<? extends Activity>> SCREENS =
            Arrays.asList(Main.class, Scr.class, Instr.class, Inst.class, Bns.class);

    private static AdRequest request(Main main) throws ReflectiveOperationException {
        return field(main, "adRequest");
    }

    @Test
    public void unknownConsentShowsTheFormAndTheChoiceShowsTheContent() throws Exception {
        Main main = start(Main.class);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, main.aviProgress.getVisibility());
        assertEquals(View.GONE, main.text.getVisibility());

        click(form.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(View.VISIBLE, main.text.getVisibility());
        assertEquals(View.GONE, main.aviProgress.getVisibility());
        // The positive button chooses personalized ads, which add no AdMobAdapter extras; only the
        // non-personalized choice adds a bundle with "npa".
        assertNull(request(main).getNetworkExtrasBundle(AdMobAdapter.class));

        // The next screen knows the choice and asks no more.
        Scr scr = start(Scr.class);
        assertEquals(View.VISIBLE, scr.layoutSlider.getVisibility());
        // The same dialog object means Scr opened no form of its own: the status stored by the
        // first form's click comes back from the shared preferences.
        assertSame(form, ShadowDialog.getLatestDialog());
    }

    @Test
    public void nonPersonalizedConsentAsksForNonPersonalizedAds() throws Exception {
        // Stored before the start, like a choice made in an earlier run, so Main gets a known
        // status and shows no form.
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        Main main = start(Main.class);
        assertEquals(View.VISIBLE, main.text.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("1", request(main).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void outsideTheEeaThePlainRequestIsMade() throws Exception {
        // Outside the EEA the stored non-personalized status is not turned into "npa" extras.
        ConsentInformation.getInstance(app).setLocationInEea(false);
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        Main main = start(Main.class);
        assertEquals(View.VISIBLE, main.text.getVisibility());
        assertNull(request(main).getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void aFormThatFailsToLoadLeavesEachScreenWithItsContent() throws Exception {
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = start(screen);
            // Reaches the listener that the screen handed to the form's builder, going through the
            // private fields form, builder and listener.
            ConsentFormListener form = field(field(field(activity, "form"), "builder"), "listener");
            form.onConsentFormError("offline"); // as the SDK reports a form that it could not load
            assertEquals("offline", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, activity.findViewById(R.id.aviProgress).getVisibility());
        }
    }

    @Test
    public void dataWithoutAnAdSectionShowsEachScreenWithoutAds() throws Exception {
        // Renaming every quoted "ad" key leaves the data without an ad section. Each screen must
        // then hide its spinner even though no consent is asked.
        serve("/data.json", data().replace("\"ad\"", "\"none\"").getBytes());
        for (Class<? extends Activity> screen : SCREENS)
            assertEquals(View.GONE, start(screen).findViewById(R.id.aviProgress).getVisibility());
    }
}
