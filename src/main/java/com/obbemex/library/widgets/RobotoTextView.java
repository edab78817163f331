package com.obbemex.library.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in Roboto, the platform's sans-serif face, keeping the style the layout gives.
 */
public class RobotoTextView extends TextView {

    public RobotoTextView(Context context) {
        this(context, null);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface current = getTypeface();
        setTypeface(Typeface.create("sans-serif", current == null ? Typeface.NORMAL : current.getStyle()));
    }
}
