/*
 * Walks the screens in order for a consented user: Main, then Scr, Instr and Inst, checking what
 * each does apart from ads. Main asks for the storage write permission unless it is already
 * granted. It shares the store link, opens the data's privacy policy in a chooser and then starts
 * Scr. Scr shows a slider of nine slides that advances on its own before Next leads on.
 */
package tmpl.swr.met.twsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import org.junit.Test;

public class ScreensTest extends ServedApp {
    @Test
    public void mainSharesShowsThePolicyAndGoesOn() throws Exception {
        Main main = startConsented(Main.class);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        click(main.findViewById(R.id.buttonShare));
        Intent share = chosen(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the app name, a colon and the store page of this package.
        assertEquals(main.getString(R.string.app_name)
                        + ": https://play.google.com/store/apps/details?id=tmpl.swr.met.twsm",
                share.getStringExtra(Intent.EXTRA_TEXT));

        click(main.findViewById(R.id.buttonPolicy));
        Intent policy = chosen(main);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // The policy URL comes from the served data.json.
        assertEquals("http://localhost:8000/policy.html", policy.getDataString());

        click(main.findViewById(R.id.buttonNext));
        assertEquals(Scr.class.getName(), started(main));
    }

    @Test
    public void mainAsksNoPermissionThatIsGranted() throws Exception {
        // Granted before the start, so Main finds the permission and requests nothing.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Main main = start(Main.class);
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void scrCyclesNineSlidesAndGoesOn() throws Exception {
        Scr scr = startConsented(Scr.class);
        ViewPagerEx pager = (ViewPagerEx) scr.findViewById(R.id.daimajia_slider_viewpager);
        // getRealCount gives the number of slides behind the slider's infinite adapter, not the
        // pager's own count.
        assertEquals(9, ((InfinitePagerAdapter) pager.getAdapter()).getRealCount());
        // Waits until the slider moves by itself off its first slide; position 1 then shows that
        // it moved one step.
        idleUntil(() -> scr.layoutSlider.getCurrentPosition() != 0);
        assertEquals(1, scr.layoutSlider.getCurrentPosition());

        click(scr.findViewById(R.id.buttonNext));
        assertEquals(Instr.class.getName(), started(scr));
    }

    @Test
    public void instrGoesOn() throws Exception {
        Instr instr = startConsented(Instr.class);
        click(instr.findViewById(R.id.buttonNext));
        assertEquals(Inst.class.getName(), started(instr));
    }
}
