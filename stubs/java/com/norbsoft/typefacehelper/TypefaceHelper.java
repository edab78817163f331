// Stand-in for typefacehelper's TypefaceHelper (com.norbsoft.typefacehelper): sets the collection's typefaces on every TextView of a view tree.
package com.norbsoft.typefacehelper;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TypefaceHelper {
    private static TypefaceCollection sCollection;

    public static void init(TypefaceCollection collection) {
        sCollection = collection;
    }

    public static void typeface(Activity activity) {
        typeface(activity.findViewById(android.R.id.content));
    }

    /** Each TextView keeps its style (normal, bold, ...) in the collection's typeface. No-op before init. */
    public static void typeface(View view) {
        if (view == null || sCollection == null) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface current = textView.getTypeface();
            Typeface typeface = sCollection.getTypeface(current == null ? Typeface.NORMAL : current.getStyle());
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                typeface(group.getChildAt(i));
            }
        }
    }
}
