// Stand-in for Facebook Audience Network's (old) AdChoicesView (com.facebook.ads): an empty view.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {

    public AdChoicesView(Context context, NativeAd nativeAd) {
        super(context);
    }
}
