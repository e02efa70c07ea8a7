/*
 * Connects Bns to its layout. The constructor looks up each required view by id, stores it in the
 * matching Bns field, and routes clicks on both buttons to onViewClicked. unbind reverses this,
 * nulling the fields and detaching the listeners so the views no longer refer to the activity.
 */
package tmpl.swr.met.twsm;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.wang.avi.AVLoadingIndicatorView;

public class Bns_ViewBinding implements Unbinder
{
	/**
	 * Nulled by unbind; a null target marks the bindings as already cleared.
	 */
	private Bns target;

	private View buttonGetView;
	private View buttonPrevView;

	@UiThread
	public Bns_ViewBinding(Bns target)
	{
		// Uses the window's decor view as the root, so the layout must already be set.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public Bns_ViewBinding(final Bns target, View source)
	{
		this.target = target;

		View view;
		target.text = Utils.findRequiredViewAsType
				(source, R.id.text, "field 'text'", TextView.class);
		target.image = Utils.findRequiredViewAsType
				(source, R.id.image, "field 'image'", ImageView.class);
		target.layoutAdView = Utils.findRequiredViewAsType
				(source, R.id.layoutAdView, "field 'layoutAdView'",
						LinearLayout.class);
		target.aviProgress = Utils.findRequiredViewAsType
				(source, R.id.aviProgress, "field 'aviProgress'",
						AVLoadingIndicatorView.class);
		// findRequiredView throws when the id is missing from source, naming the member in its
		// message; the view is kept so unbind can remove its listener.
		view = Utils.findRequiredView(source, R.id.buttonGet, "method 'onViewClicked'");
		buttonGetView = view;
		// DebouncingOnClickListener drops clicks that follow too quickly, so a double tap reaches
		// onViewClicked once.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View clicked)
			{
				target.onViewClicked(clicked);
			}
		});
		view = Utils.findRequiredView(source, R.id.buttonPrev, "method 'onViewClicked'");
		buttonPrevView = view;
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View clicked)
			{
				target.onViewClicked(clicked);
			}
		});
		// The same two buttons are looked up again as Button to build the list that onVisible
		// walks.
		target.buttonList = Utils.listOf(
				Utils.findRequiredViewAsType
						(source, R.id.buttonGet, "field 'buttonList'",
								Button.class),
				Utils.findRequiredViewAsType
						(source, R.id.buttonPrev, "field 'buttonList'",
								Button.class));
	}

	@Override
	@CallSuper
	public void unbind()
	{
		Bns target = this.target;
		// A second unbind call fails here instead of clearing the fields twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.text = null;
		target.image = null;
		target.layoutAdView = null;
		target.aviProgress = null;
		target.buttonList = null;

		buttonGetView.setOnClickListener(null);
		buttonGetView = null;
		buttonPrevView.setOnClickListener(null);
		buttonPrevView = null;
	}
}
