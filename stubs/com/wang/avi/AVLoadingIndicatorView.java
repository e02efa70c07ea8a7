// Stand-in for the AVLoadingIndicatorView library, which no registry here serves: a plain
// placeholder, one solid square, shown while a screen loads.
package com.wang.avi;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a static gray box described as "Loading", where the real library draws an animated
 * indicator.
 */
public class AVLoadingIndicatorView extends View {
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.GRAY);
        setContentDescription("Loading");
    }
}
