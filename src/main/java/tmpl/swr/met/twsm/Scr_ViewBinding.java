/*
 * Connects Scr's slider, ad area, progress indicator and single Next button to views found under a
 * root view, routing Next clicks to Scr.onViewClicked. unbind clears those fields and the button's
 * listener, and may run only once.
 */
package tmpl.swr.met.twsm;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.slider.library.SliderLayout;
import com.wang.avi.AVLoadingIndicatorView;

public class Scr_ViewBinding implements Unbinder {
  private Scr target;

  private View buttonNextView;

  @UiThread
  public Scr_ViewBinding(Scr target) {
    // Uses the window's decor view as the root, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Scr_ViewBinding(final Scr target, View source) {
    this.target = target;

    View view;
    target.layoutSlider = Utils.findRequiredViewAsType(source, R.id.layoutSlider, "field 'layoutSlider'", SliderLayout.class);
    target.layoutAdView = Utils.findRequiredViewAsType(source, R.id.layoutAdView, "field 'layoutAdView'", LinearLayout.class);
    target.aviProgress = Utils.findRequiredViewAsType(source, R.id.aviProgress, "field 'aviProgress'", AVLoadingIndicatorView.class);
    view = Utils.findRequiredView(source, R.id.buttonNext, "method 'onViewClicked'");
    buttonNextView = view;
    // Repeated clicks arriving together are ignored, so a double tap does not start Instr twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.buttonList = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.buttonNext, "field 'buttonList'", Button.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    Scr target = this.target;
    // target is cleared right after this check, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutSlider = null;
    target.layoutAdView = null;
    target.aviProgress = null;
    target.buttonList = null;

    buttonNextView.setOnClickListener(null);
    buttonNextView = null;
  }
}
