/*
 * A vertical LinearLayout that first requests a Facebook native ad and, if that request errors,
 * falls back to a Google AdMob AdView, reporting the result through Callback. Placement ids, test
 * devices, the template layout, the AdMob size and the background colour come only from XML
 * attributes read in initialize, so a view built with the one-argument constructor has none of
 * them. load starts the Facebook request; its onError clears the view and calls loadNativeAdView,
 * and if that request fails too, the layout is hidden and onError is called. On success either
 * path adds the ad view as a child, makes the layout visible and calls onReady. pause, resume and
 * destroy forward to whichever ad objects are still held.
 */
package com.obbemex.photoLocker.ads;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.obbemex.photoLocker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout showing a Facebook native ad, falling back to a Google AdMob ad
 *
 * Invoke {@link #load()} to load ad and {@link #destroy()} to destroy it
 */
public class NativeMultiAdsView extends LinearLayout {

    private static final String TAG = "NativeMultiAdsView";
    private static final int NATIVE_BANNER_DEFAULT_HEIGHT = 80;

    private Callback mCallback;
    private String mFacebookPlacementID;
    private String mFBTestDevices;
    /**
     * Layout inflated for the Facebook ad; it is R.layout.fb_native_ad_unit when the attribute is
     * absent.
     */
    private int mFacebookLayoutId;
    private String mAdmobTestDevices;
    private String mNativeAdmobId;
    /**
     * Passed with the height to new AdSize; the -1 default equals AdSize.FULL_WIDTH, and the
     * height defaults to AdSize.AUTO_HEIGHT.
     */
    private int mNativeAdmobWidth;
    private int mNativeAdmobHeight;
    private int backgroundColor;

    /**
     * Fallback AdMob view; set only by loadNativeAdView and nulled again after its load fails.
     */
    private AdView nativeExpressAdView;
    /**
     * Latest Facebook ad; it is replaced on each load and nulled when that load errors, and
     * onAdLoaded compares against it.
     */
    private com.facebook.ads.NativeAd nativeAd;
    /**
     * Facebook template most recently inflated and added as a child.
     */
    private ViewGroup adView;


    public NativeMultiAdsView(Context context) {
        super(context);
        initialize(context, null);
    }

    public NativeMultiAdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public NativeMultiAdsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NativeMultiAdsView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initialize(context, attrs);
    }

    /**
     * Copies the ad's call to action, advertiser name and body text into the template, puts an
     * AdOptionsView in the choices container, and registers the container with the media view and
     * the found views as clickable. The template must contain the container, the choices
     * container, and the CTA, title and description views, because their text is set before any
     * null check.
     */
    private static void inflateAd(NativeAd nativeAd, View view) {
        // Get the nativeAd container view
        NativeAdLayout nativeAdContainer = view.findViewById(R.id.fl_native_ad_container);

        // Get the mediaView container view
        MediaView nativeAdIcon = view.findViewById(R.id.ad_backdrop);
        // Get the title container view
        TextView nativeAdTitle = view.findViewById(R.id.tv_ad_title);
        // Get the nativeAd description container view
        TextView nativeAdDescription = view.findViewById(R.id.tv_ad_desc);
        // Get the nativeAd CTA Button View
        Button nativeAdButtonCta = view.findViewById(R.id.btn_ad_action);
        // Get the nativeAd Choices Container
        ViewGroup nativeAdChoicesContainer = view.findViewById(R.id.fl_ad_choices_container);

        // Set the nativeAd's Call To Action
        nativeAdButtonCta.setText(nativeAd.getAdCallToAction());
        // Set the nativeAd's Title
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        // Set the nativeAd's description
        nativeAdDescription.setText(nativeAd.getAdBodyText());


        AdOptionsView adOptionsView = new AdOptionsView(nativeAdContainer.getContext(), nativeAd, nativeAdContainer);
        // Clearing the container first means that binding again leaves a single options view in
        // it.
        nativeAdChoicesContainer.removeAllViews();
        nativeAdChoicesContainer.addView(adOptionsView, 0);


        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Collects the views that open the ad when tapped: the CTA, title, description and media
        // view, each only if it was found.
        if (nativeAdButtonCta != null) {
            clickableViews.add(nativeAdButtonCta);
        }
        if (nativeAdTitle != null) {
            clickableViews.add(nativeAdTitle);
        }
        if (nativeAdDescription != null) {
            clickableViews.add(nativeAdDescription);
        }
        if (nativeAdIcon != null) {
            clickableViews.add(nativeAdIcon);
        }
        // Register the Ad view and clickable view
        nativeAd.registerViewForInteraction(nativeAdContainer, nativeAdIcon, clickableViews);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // Orientation is set before the attribute check, so views built in code are vertical as
        // well.
        setOrientation(VERTICAL);
        // no attributes to read
        if (attrs == null) return;

        // initialize
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SandwichNativeAdsView);
        //Facebook ID
        mFacebookPlacementID = ta.getString(R.styleable.SandwichNativeAdsView_fbPlacementId);
        mFBTestDevices = ta.getString(R.styleable.SandwichNativeAdsView_fbTestDevices);
        mFacebookLayoutId = ta.getResourceId(R.styleable.SandwichNativeAdsView_fbTemplateLayout, R.layout.fb_native_ad_unit);
        //AdMob ID
        mAdmobTestDevices = ta.getString(R.styleable.SandwichNativeAdsView_admobTestDevices);
        mNativeAdmobId = ta.getString(R.styleable.SandwichNativeAdsView_nativeAdmobId);
        mNativeAdmobWidth = ta.getInt(R.styleable.SandwichNativeAdsView_nativeAdmobWidth, -1);
        mNativeAdmobHeight = ta.getInt(R.styleable.SandwichNativeAdsView_nativeAdmobHeight, AdSize.AUTO_HEIGHT);
        // The colour defaults to transparent and is applied at once.
        backgroundColor = ta.getColor(R.styleable.SandwichNativeAdsView_bgColor, Color.TRANSPARENT);
        setBackgroundColor(backgroundColor);

    }

    private void loadFacebookNativeAds() {
        // The comma-separated ids are registered with AdSettings before the request, so "a,b" adds
        // two test devices; spaces are not trimmed and become part of an id.
        if (!TextUtils.isEmpty(mFBTestDevices)) {
            String[] devices = mFBTestDevices.split(",");
            for (int i = 0; i < devices.length; i++) {
                AdSettings.addTestDevice(devices[i]);
            }
        }
        // Each call replaces the field with a new NativeAd, and the listener below compares
        // against it to ignore results from older requests.
        nativeAd = new NativeAd(getContext(), mFacebookPlacementID);
        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(new NativeAdListener() {

                            @Override
                            public void onMediaDownloaded(Ad ad) {
                                // Native ad finished downloading all assets
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Native ad failed to load, fall back to AdMob
                                Log.d(TAG, adError.getErrorMessage());

                                // Clears the children and releases the failed ad before the AdMob
                                // request, so neither destroy nor onAdLoaded sees that ad again.
                                removeAllViews();
                                nativeAd.destroy();
                                nativeAd = null;

                                loadNativeAdView();
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                Log.d(TAG, "Ad Loaded");
                                // Native ad is loaded and ready to be displayed
                                if (nativeAd == null || nativeAd != ad) {
                                    return;
                                }
                                // Unregister last ad
                                nativeAd.unregisterView();

                                LayoutInflater inflater = LayoutInflater.from(getContext());
                                // Inflate the Ad layout.
                                adView = (ViewGroup) inflater.inflate(mFacebookLayoutId, NativeMultiAdsView.this, false);

                                // Bind the ad to the inflated view.
                                inflateAd(nativeAd, adView);

                                // Attaching the ad and making the layout visible happen before
                                // onReady, so the callback sees the ad on screen.
                                NativeMultiAdsView.this.addView(adView);
                                NativeMultiAdsView.this.setVisibility(View.VISIBLE);

                                if(mCallback != null) {
                                    mCallback.onReady();
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Native ad clicked
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // Native ad impression
                            }
                        })
                        .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL) // make sure all media assets are cached
                        .build());
    }

    /**
     * Builds a fresh AdView on each call, using the unit id and size read in initialize, and
     * starts its request; the listener decides whether the view is attached or thrown away.
     */
    private void loadNativeAdView() {

        nativeExpressAdView = new AdView(getContext());
        // With both size attributes unset, this gives a full-width banner whose height the SDK
        // chooses.
        nativeExpressAdView.setAdSize(new AdSize(mNativeAdmobWidth, mNativeAdmobHeight));
        nativeExpressAdView.setAdUnitId(mNativeAdmobId);

        AdRequest.Builder builder = new AdRequest.Builder();

        nativeExpressAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                // Detaches the listener, then destroys and nulls the view, so pause, resume and
                // destroy skip it afterwards; the whole layout is hidden because no ad remains.
                nativeExpressAdView.setAdListener(null);
                nativeExpressAdView.destroy();
                nativeExpressAdView = null;
                setVisibility(View.GONE);

                if(mCallback != null) {
                    mCallback.onError();
                }

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // The AdView is attached only once loaded, so a failed request never leaves an
                // empty child.
                addView(nativeExpressAdView);
                setVisibility(View.VISIBLE);

                if(mCallback != null) {
                    mCallback.onReady();
                }
            }
        });

        nativeExpressAdView.loadAd(builder.build());
    }

    /**
     * destroy native ads view
     */
    public void destroy() {
        // Releases whichever ad objects are still referenced; the fields and child views are left
        // as they are.
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        if (nativeExpressAdView != null) {
            nativeExpressAdView.destroy();
        }
    }

    /**
     * call to load ads
     */
    public void load() {
        // Always starts with Facebook; AdMob is tried only from the Facebook onError.
        loadFacebookNativeAds();
    }

    /**
     * pause native ads view
     */
    public void pause() {
        // Only the AdMob view is paused and resumed; the Facebook ad is not touched.
        if (nativeExpressAdView != null) {
            nativeExpressAdView.pause();
        }
    }

    /**
     * resume native ads view
     */
    public void resume() {
        if (nativeExpressAdView != null) {
            nativeExpressAdView.resume();
        }
    }

    /**
     * set event call back
     *
     * @param callback NativeMultiAdsView event callback, may be null
     */
    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * onReady fires once either network's view is attached; onError fires only when the AdMob
     * fallback also fails.
     */
    public interface Callback{
        void onReady();
        void onError();
    }
}
