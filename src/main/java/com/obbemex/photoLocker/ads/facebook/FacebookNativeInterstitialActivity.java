/*
 * Shows one Facebook native ad full screen, built in code from its advertiser name, body text,
 * media and call-to-action, with a close button on top. The ad is taken from the placement named
 * by EXTRA_PLACEMENT_ID through FacebookNativeAdvertisementManager, so it must already have been
 * loaded. If the extra is missing or the queue is empty, the activity finishes at once. The ad is
 * destroyed with the activity.
 */
package com.obbemex.photoLocker.ads.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.obbemex.photoLocker.R;

import java.util.Arrays;

/**
 * Shows the next loaded native ad of the placement in EXTRA_PLACEMENT_ID full screen until the
 * user closes it. Closes at once when no ad is loaded. The result is always RESULT_OK.
 */
public class FacebookNativeInterstitialActivity extends Activity {

    public static final String EXTRA_PLACEMENT_ID = "facebook.extra.placement_id";

    private NativeAd mNativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so the result is OK on every path, including the early finish.
        setResult(RESULT_OK);

        String placementId = getIntent().getStringExtra(EXTRA_PLACEMENT_ID);
        if (placementId != null) {
            // nextNativeAds removes the ad from the shared queue, so this activity alone holds it
            // and no other screen will show it.
            mNativeAd = FacebookNativeAdvertisementManager.getInstance(this).get(placementId).nextNativeAds();
        }
        if (mNativeAd == null) {
            finish();
            return;
        }

        TextView title = new TextView(this);
        title.setText(mNativeAd.getAdvertiserName());
        title.setTextSize(20);
        TextView body = new TextView(this);
        body.setText(mNativeAd.getAdBodyText());
        MediaView media = new MediaView(this);
        Button action = new Button(this);
        action.setText(mNativeAd.getAdCallToAction());
        Button close = new Button(this);
        close.setText(R.string.ad_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(close);
        column.addView(title);
        // Height 0 with weight 1 gives the media view all the height the other rows leave.
        column.addView(media, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        column.addView(body);
        column.addView(action);

        NativeAdLayout adLayout = new NativeAdLayout(this);
        adLayout.addView(column);
        setContentView(adLayout);

        // The close button is not among the registered views, so its tap only runs its own
        // listener.
        mNativeAd.registerViewForInteraction(adLayout, media, Arrays.<View>asList(title, body, media, action));
    }

    @Override
    protected void onDestroy() {
        // Null when the activity finished early without an ad.
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
        super.onDestroy();
    }
}
