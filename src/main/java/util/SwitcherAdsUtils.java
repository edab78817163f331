/*
 * Sets up a two-view switcher whose first child is a built-in upgrade promotion and whose next
 * child is a native ad. The promotion's button opens the pro app's store page through startPro.
 * When the ad view reports ready, the switcher advances to show the ad; on error the promotion
 * simply stays visible.
 */
package util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.obbemex.photoLocker.R;
import com.obbemex.photoLocker.ads.NativeMultiAdsView;

import library.store.ActivityNotAvailableException;

public class SwitcherAdsUtils {
    private static final String TAG = "SwitcherAdsUtils";
    /**
     * Appended after the package id in the store link and followed by a fixed campaign name; it is
     * kept URL-encoded so it stays inside a single query parameter value.
     */
    public final static String REFERRER = "&referrer=utm_source%3DHAC%26utm_medium%3DExAd%26utm_campaign%3D";
    public static void initialize(Activity context, ViewSwitcher viewSwitcher) {
        final ImageView backdrop = viewSwitcher.findViewById(R.id.ad_backdrop1);
        final TextView title = viewSwitcher.findViewById(R.id.tv_ad_title1);
        final TextView desc = viewSwitcher.findViewById(R.id.tv_ad_desc1);
        final Button btn = viewSwitcher.findViewById(R.id.btn_ad_action1);

        backdrop.setBackgroundResource(R.drawable.bg_photolocker_pro);
        title.setText(R.string.upgrade_now);
        // Two numbered feature lines built from string resources, joined by a newline.
        desc.setText("1) "+ context.getString(R.string.prefs_stealth_mode) + "\n" +
                 "2)"+context.getString(R.string.remove_ads));
        btn.setText(R.string.upgrade_now_1);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startPro(context);
                } catch (ActivityNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });

        final NativeMultiAdsView nativeView = viewSwitcher.findViewById(R.id.adView);

        nativeView.setCallback(new NativeMultiAdsView.Callback() {
            @Override
            public void onReady() {
                viewSwitcher.showNext();
            }

            @Override
            public void onError() {
            }
        });
        nativeView.load();
    }


    /**
     * Builds a store URI from the pro package id in resources plus the referrer suffix; NEW_TASK
     * lets a non-activity context start it. The platform's ActivityNotFoundException is turned
     * into the app's checked exception, so callers must handle a missing store app.
     */
    public static void startPro(Context context) throws ActivityNotAvailableException {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=" + context.getString(R.string.play_pro_package) + REFERRER + "photolocker"));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            throw new ActivityNotAvailableException();
        }
    }
}
