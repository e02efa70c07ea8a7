/*
 * Starts Main through ServedApp.start and prints the visible text of its window, depth first, and
 * then that of any dialog still showing. It does not extend ServedApp, so here no server is
 * started and neither the data flag nor target/twsm is reset. Main's data must come from a server
 * already listening where R.string.server points.
 */
package tmpl.swr.met.twsm;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric, its host here: starts the launcher activity Main, lets it
 * load its data from the data server (README), and prints what the screen then shows.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void main() throws InterruptedException {
        Main main = ServedApp.start(Main.class);
        print(main.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // After start the latest dialog is usually the consent form, shown when no choice is
        // stored.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog:");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so returning here skips its children too.
        if (view.getVisibility() != View.VISIBLE) return;
        // Button is tested first because it is itself a TextView; plain views print their content
        // description, which the AdView stub sets to name its ad.
        if (view instanceof Button) System.out.println("[" + ((Button) view).getText() + "]");
        else if (view instanceof TextView) System.out.println(((TextView) view).getText());
        else if (view.getContentDescription() != null) System.out.println(view.getContentDescription());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
