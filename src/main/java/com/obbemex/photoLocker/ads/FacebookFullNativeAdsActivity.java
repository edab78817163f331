/*
 * Displays one Facebook native ad as a full-screen page. onCreate binds the layout views, takes
 * the next ad from the shared manager only on a fresh start, and closes at once if there is none.
 * The ad lives in a static field, so a recreated instance reuses it. inflateAd fills the text,
 * AdChoices badge, media, icon and rating, then registers the ad container for interaction. A
 * touch that reaches the activity or a click on the ad closes the page, and onDestroy detaches the
 * ad's views and listener.
 */
package com.obbemex.photoLocker.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.obbemex.photoLocker.R;

public class FacebookFullNativeAdsActivity extends AppCompatActivity {

  private FBNativeAdsManager mNativeAdsManager;
  private RelativeLayout fbAdView;
  private static NativeAd nativeAd;
  private ImageView nativeAdIcon;
  private TextView nativeAdTitle;
  private TextView nativeAdSubTitle;
  private TextView nativeAdBody;
  private Button nativeAdCallToAction;
  private RatingBar nativeAdStarRating;
  private MediaView nativeAdMedia;
  private AdChoicesView adChoicesView;
  private ViewGroup rootLayout;
  private TextView nativeAdSocialContext;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.facebook_full_native_layout);

    rootLayout = (ViewGroup) findViewById(R.id.root);
    fbAdView = (RelativeLayout) findViewById(R.id.adUnit);
    nativeAdIcon = (ImageView) findViewById(R.id.nativeAdIcon);
    nativeAdTitle = (TextView) findViewById(R.id.nativeAdTitle);
    nativeAdSubTitle = (TextView) findViewById(R.id.nativeAdSubTitle);
    nativeAdBody = (TextView) findViewById(R.id.nativeAdBody);
    nativeAdCallToAction = (Button) findViewById(R.id.nativeAdCallToAction);
    nativeAdStarRating = (RatingBar) findViewById(R.id.nativeAdStarRating);
    nativeAdMedia = (MediaView) findViewById(R.id.nativeAdMedia);
    nativeAdSocialContext = (TextView) findViewById(R.id.nativeAdSocialContext);

    // The count of 1 matters only if this call creates the shared manager; otherwise the existing
    // instance and its count are used.
    mNativeAdsManager = FBNativeAdsManager.getInstance(getApplicationContext(),
            getString(R.string.facebook_native_interstitial_placement_id), 1);
    // On recreation, such as after rotation, the saved state is non-null, so the ad kept from the
    // earlier instance is reused rather than taking another.
    if (savedInstanceState == null) {
      nativeAd = mNativeAdsManager.nextNativeAds();
    }

    if (nativeAd == null) {
      finish();
      return;
    }

    // Detaches any views a previous instance registered before this instance binds its own.
    nativeAd.unregisterView();
    inflateAd(nativeAd);
    // A new listener replaces the one cleared in onDestroy; only a click has an effect, and it
    // closes the page.
    nativeAd.setAdListener(new AdListener() {
      @Override
      public void onError(Ad ad, AdError adError) {
      }

      @Override
      public void onAdLoaded(Ad ad) {
      }

      @Override
      public void onAdClicked(Ad ad) {
        finish();
      }
    });
  }

  public void inflateAd(NativeAd nativeAd) {
    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
    nativeAdCallToAction.setVisibility(View.VISIBLE);
    nativeAdTitle.setText(nativeAd.getAdTitle());

    boolean isLandscape = getResources().getBoolean(R.bool.isLandscape);
    // Landscape uses one text field, filled with the first non-empty of body, subtitle and social
    // context, or an empty string if all three are empty.
    if (isLandscape) {
      String text = "";
      if (!TextUtils.isEmpty(nativeAd.getAdBody())) {
        text = nativeAd.getAdBody();
      } else if (!TextUtils.isEmpty(nativeAd.getAdSubtitle())) {
        text = nativeAd.getAdSubtitle();
      } else if (!TextUtils.isEmpty(nativeAd.getAdSocialContext())) {
        text = nativeAd.getAdSocialContext();
      }
      nativeAdBody.setText(text);
    } else {
      if (!TextUtils.isEmpty(nativeAd.getAdBody())) {
        nativeAdBody.setText(nativeAd.getAdBody());
      }
      // The null checks let layouts that lack the subtitle or social-context views still work.
      if (!TextUtils.isEmpty(nativeAd.getAdSubtitle()) && nativeAdSubTitle != null) {
        nativeAdSubTitle.setText(nativeAd.getAdSubtitle());
      }
      if (!TextUtils.isEmpty(nativeAd.getAdSocialContext()) && nativeAdSocialContext != null) {
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
      }
    }

    // Created only once per activity, so repeated inflateAd calls do not stack badges.
    if (adChoicesView == null) {
      adChoicesView = new AdChoicesView(this, nativeAd);
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // set ad choice position in landscape and portrait mode
      if (isLandscape)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      else
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
      adChoicesView.setLayoutParams(params);
      adChoicesView.setBackgroundColor(Color.WHITE);
      fbAdView.addView(adChoicesView);
    }

    // Portrait mode
    if (!isLandscape) {
      // scale the media view to the cover image's aspect ratio at full screen width,
      // but no taller than a third of the screen height
      NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
      final int bannerWidth = adCoverImage.getWidth();
      final int bannerHeight = adCoverImage.getHeight();

      // get height and width of device
      WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      DisplayMetrics displayMetrics = new DisplayMetrics();
      display.getMetrics(displayMetrics);
      int screenWidth = displayMetrics.widthPixels;
      int screenHeight = displayMetrics.heightPixels;
      // For a 1080x1920 screen and a 1200x628 cover, 1080/1200*628 = 565 px, which is under the
      // cap of 1920/3 = 640 px, so the media view is 1080x565. A zero cover width gives infinity,
      // which casts to the int maximum, so the cap applies.
      nativeAdMedia.setLayoutParams(new LinearLayout.LayoutParams(
              screenWidth,
              Math.min((int) (((double) screenWidth / bannerWidth) * bannerHeight), screenHeight / 3)));
    }

    nativeAd.setMediaViewAutoplay(true);
    nativeAdMedia.setNativeAd(nativeAd);

    NativeAd.Image adIcon = nativeAd.getAdIcon();
    NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

    if (nativeAdStarRating != null) {
      NativeAd.Rating rating = nativeAd.getAdStarRating();
      if (rating != null) {
        nativeAdStarRating.setVisibility(View.VISIBLE);
        // The rating's scale sets how many stars are drawn and its value fills them; with no
        // rating the bar is hidden.
        nativeAdStarRating.setNumStars((int) rating.getScale());
        nativeAdStarRating.setRating((float) rating.getValue());
      } else {
        nativeAdStarRating.setVisibility(View.GONE);
      }
    }
    // Makes the whole ad container the interaction target for the ad.
    nativeAd.registerViewForInteraction(fbAdView);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Only ACTION_DOWN closes the page, and the event is still passed to the superclass.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        finish();
        break;
      }
    }
    return super.onTouchEvent(event);
  }

  @Override
  protected void onDestroy() {
    // Releases the views and this instance's listener from the ad. The static field keeps the ad
    // itself for the next instance, which sets its own listener.
    if (nativeAd != null) {
      nativeAd.unregisterView();
      nativeAd.setAdListener(null);
    }
    super.onDestroy();
  }
}
