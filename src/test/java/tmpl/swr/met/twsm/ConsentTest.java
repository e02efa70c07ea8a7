package tmpl.swr.met.twsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ConsentTest extends ServedApp {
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
        assertNull(request(main).getNetworkExtrasBundle(AdMobAdapter.class));

        // The next screen knows the choice and asks no more.
        Scr scr = start(Scr.class);
        assertEquals(View.VISIBLE, scr.layoutSlider.getVisibility());
        assertSame(form, ShadowDialog.getLatestDialog());
    }

    @Test
    public void nonPersonalizedConsentAsksForNonPersonalizedAds() throws Exception {
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        Main main = start(Main.class);
        assertEquals(View.VISIBLE, main.text.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("1", request(main).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void outsideTheEeaThePlainRequestIsMade() throws Exception {
        ConsentInformation.getInstance(app).setLocationInEea(false);
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        Main main = start(Main.class);
        assertEquals(View.VISIBLE, main.text.getVisibility());
        assertNull(request(main).getNetworkExtrasBundle(AdMobAdapter.class));
    }
}
