/*
 * Shows the user's current subscription state and offers monthly, yearly and one-time lifetime
 * purchases, with prices set by a location tier and by any running welcome or seasonal promotion.
 * Two billing LiveData streams drive it. Each purchases emission is classified, written to default
 * shared preferences, acknowledged and then redrawn through onStatusChanged. Each product-details
 * emission is joined with the latest purchases into an Inventory that fills the renewal rows and
 * the three price cards. Clicks pick a tier-dependent SKU, check the inventory for a conflicting
 * active purchase and ask the view model to buy; the view model's buy event then launches the
 * billing flow. promoPeriodInfo, stored while drawing the promotion banner, feeds back into the
 * tier, SKU and discount choices.
 */
package com.obbemex.library.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.obbemex.Inventory;
import com.obbemex.libraries.CountDownBannerView;
import com.obbemex.libraries.promo.PromoView;
import com.obbemex.libraries.promo.SeasonalPromoManager;
import com.obbemex.libraries.promo.model.SeasonalPromo;
import com.obbemex.library.LicenseMgr;
import com.obbemex.library.LocationResolver;
import com.obbemex.library.PromoPeriodManagerFactory;
import com.obbemex.library.billing.BillingClientLifecycle;
import com.obbemex.library.billing.BillingViewModel;
import com.obbemex.library.inapp.IAPManager;
import com.obbemex.library.inapp.Pricing;
import com.obbemex.library.inapp.R;
import com.obbemex.library.inapp.SubscriptionStatus;
import com.obbemex.library.inapp.WelcomePromoManager;
import com.obbemex.library.utils.BillingUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Abstract base: a concrete subclass only has to supply getLogo. All billing, pricing and status
 * drawing lives here and runs from the LiveData observers registered in onCreate.
 */
public abstract class SubscriptionStatusActivity extends AppCompatActivity {

    private static final String TAG = "SubscriptionActivity";

    /**
     * Purchases are requested through buy(sku); the billing flow itself starts only when this view
     * model's buyEvent emits BillingFlowParams, which the observer in onCreate hands to the
     * billing client.
     */
    private BillingViewModel billingViewModel;

    /**
     * These renewal and last-renewal rows are hidden for lifetime and premium states and when a
     * cross-product purchase is found.
     */
    LinearLayout renewalTypeContainer;
    LinearLayout lastRenewalContainer;

    AppCompatTextView subscriptionTypeTitle;
    AppCompatTextView subcriptionTypeSubtitle;
    AppCompatTextView renewalTypeTitle;
    AppCompatTextView renewalTypeSubtitle;
    AppCompatTextView lastRenewalTitle;
    AppCompatTextView lastRenewalSubtitle;

    /**
     * The three price cards are shown or hidden by toggle according to the current subscription;
     * each card's title and subtitle are filled by its update*Pricing method.
     */
    LinearLayout subscriptionMonthlyContainer;
    AppCompatTextView monthlySubscriptionTitleView;
    AppCompatTextView monthlySubscriptionSubTitleView;

    LinearLayout subscriptionYearlyContainer;
    AppCompatTextView yearlySubscriptionTitleView;
    AppCompatTextView yearlySubscriptionSubtitleView;

    LinearLayout subscriptionLifetimeContainer;
    AppCompatTextView lifetimeSubscriptionTitleView;
    AppCompatTextView lifetimeSubscriptionSubtitleView;

    AppCompatButton cancelSubscription;

    /**
     * Trial labels are visible only when the product has a free-trial pricing phase.
     */
    AppCompatTextView monthlySubscriptionTrialView;
    AppCompatTextView yearlySubscriptionTrialView;

    /**
     * mUserStatus is null-checked wherever it is written, so it can be absent from the layout.
     */
    TextView mUserStatus;

    LinearLayout subscriptionContainer;
    CountDownBannerView mCountDownBannerView;
    AppCompatTextView subscriptionTerms;
    ImageView userIcon;
    AppBarLayout appBarLayout;
    CollapsingToolbarLayout collapsingToolbarLayout;
    private View purchaseMonthlyView;
    private View purchaseYearlyView;
    private View purchaseLifeTimeView;
    int secondaryTextColor;
    View appBackground;
    /**
     * Hosts the seasonal PromoView, which is looked up inside this container in onCreate.
     */
    private View promoContainer;
    View defaultAppBackground;
    /**
     * These three helpers are created at the end of onCreate and are read by the promotion, tier
     * and pricing code that the billing observers trigger.
     */
    private WelcomePromoManager mPromoManager;
    private SeasonalPromoManager mPromoPeriodManager;
    private LocationResolver mResolver;
    /**
     * Starts true; purchase and purchaseIAP show an "unable to contact" error instead of buying
     * when it is false.
     */
    private boolean mBillingSetupFinished = true;
    private PromoView promoView;

    /**
     * Only the keys are consulted, through containsKey in the update*Pricing methods: a SKU that
     * is a key may get the strike-through promotional layout, and any other SKU always gets the
     * plain price.
     */
    private static Map<String, String> skuMaps;
    private BillingClientLifecycle mBilling;
    private IAPManager iapManager;
    private SimpleDateFormat dateFormatter;
    /**
     * Set by checkPurchases and by setSubscriptionStatus(int). Read by updateSubscriptionView and
     * by the detail overload of setSubscriptionStatus, which switches on this field rather than on
     * its parameter.
     */
    private SubscriptionStatus mCurrentSubscription;
    /**
     * The most recent purchase list from the billing LiveData. It is null until the first emission
     * and is reused when product details arrive and when a purchase is clicked.
     */
    private List<Purchase> mPurchases;
    /**
     * Stored by setPromotionBanner while a seasonal promotion runs. When non-null,
     * isWelcomePromoEnabled returns true and the lifetime discount comes from it instead of the
     * default 50.
     */
    private SeasonalPromo promoPeriodInfo;

    /**
     * Each of the three purchase views shares this handler, which dispatches on view id. Monthly
     * and yearly buy at once through purchase, while lifetime first asks for confirmation and then
     * goes through purchaseIAP, which applies a different conflict rule.
     */
    View.OnClickListener onSubscriptionClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.subscription_monthly_view) {
                String sku = getMonthlySku();
                if (sku != null) {
                    purchase(sku);
                }
            } else if (v.getId() == R.id.subscription_yearly_view) {
                String sku = getYearlySku();
                if (sku != null) {
                    purchase(sku);
                }
            } else if (v.getId() == R.id.subscription_lifetime_view) {
                // The dialog quotes the price the user actually pays. updateLifetimePricing colors
                // the subtitle red only when it holds the discounted price and the title shows the
                // struck-through full price; otherwise the title holds the price.
                String price = lifetimeSubscriptionSubtitleView
                        .getCurrentTextColor() == Color.RED ?
                        lifetimeSubscriptionSubtitleView.getText().toString() :
                        lifetimeSubscriptionTitleView.getText().toString();

                // The dialog is cancellable and has one button; dismissing it buys nothing.
                alert(getString(R.string.life_purchase_title),
                        getString(R.string.life_purchase_msg, price),
                        getString(R.string.life_purchase_button),
                        null, true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String sku = getLifeTimeSku();
                                if (sku != null) {
                                    purchaseIAP(sku);
                                }
                            }
                        }, null);
            }
        }
    };

    static {
        // Keys are the four SKUs eligible for the strike-through layout; "monthlysub", "yearlysub"
        // and "lifetimepurchase" are not keys.
        skuMaps = new HashMap<>();
        skuMaps.put("yearlysub25", "yearlysub50");
        skuMaps.put("yearlysub50", "yearlysub");
        skuMaps.put("lifetimepurchase25", "lifetimepurchase50");
        skuMaps.put("lifetimepurchase50", "lifetimepurchase");

        // Enables vector drawables referenced from resources through AppCompat. It runs in the
        // static initializer, so it takes effect before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    // ISO 8601 duration made of years, weeks and days
    private static final String REGEX = "^P((\\d*)Y)?((\\d*)W)?((\\d*)D)?";
    private static final String FORMAT = "%02d";

    /**
     * The single abstract member a concrete subclass must implement; it returns a drawable
     * resource id.
     */
    @DrawableRes
    protected abstract int getLogo();

    /**
     * Only a purchase that is PURCHASED and not yet acknowledged is sent, so pending purchases are
     * skipped. Re-running this on every purchases emission does not acknowledge the same purchase
     * twice.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                mBilling.acknowledgePurchase(purchase.getPurchaseToken());
            }
        }
    }

    /**
     * Cancellable dialog with a single OK button and no listener, used for errors.
     */
    private void alert(@StringRes int title, @StringRes int message) {
        alert(getString(title), getString(message),
                getString(R.string.ok), null, true, null, null);
    }

    /**
     * Same as the six-argument int alert, except back or an outside touch cannot dismiss it. A
     * label id of 0 omits that button.
     */
    private void alertNonCancellable(
            @StringRes int title, @StringRes int message,
            @StringRes int positive, @StringRes int negative,
            DialogInterface.OnClickListener onPositiveListener,
            DialogInterface.OnClickListener onNegativeListener) {

        alert(getString(title), getString(message),
                positive == 0 ? null : getString(positive),
                negative == 0 ? null : getString(negative),
                false, onPositiveListener, onNegativeListener);
    }

    /**
     * Maps the purchase list to one SubscriptionStatus and persists it with commit, which writes
     * synchronously before onStatusChanged runs.
     */
    @SuppressLint("ApplySharedPref")
    private void checkPurchases(List<Purchase> purchases) {
        // An empty list resets the stored state to NONE and to "not purchased" and returns before
        // the acknowledgement loop.
        if (purchases.isEmpty()) {
            mCurrentSubscription = SubscriptionStatus.NONE;
            PreferenceManager.getDefaultSharedPreferences(this)
                    .edit()
                    .putInt("subscription_status_type",
                            mCurrentSubscription.getStatus())
                    .putBoolean("product_purchased", false)
                    .commit();
            return;
        }

        // The order sets priority: with both a monthly and a yearly SKU purchased, the result is
        // MONTHLY. Any of the three yearly or three lifetime SKUs counts for its own type.
        if (BillingUtils.isPurchased(purchases, "monthlysub")) {
            mCurrentSubscription = SubscriptionStatus.MONTHLY;

        } else if (BillingUtils.isPurchased(purchases, "yearlysub")
                || BillingUtils.isPurchased(purchases, "yearlysub25")
                || BillingUtils.isPurchased(purchases, "yearlysub50")) {

            mCurrentSubscription = SubscriptionStatus.YEARLY;

        } else if (BillingUtils.isPurchased(purchases, "lifetimepurchase")
                || BillingUtils.isPurchased(purchases, "lifetimepurchase25")
                || BillingUtils.isPurchased(purchases, "lifetimepurchase50")) {

            mCurrentSubscription = SubscriptionStatus.LIFETIME;
        } else {
            // A non-empty list holding none of the known SKUs leaves mCurrentSubscription and the
            // preferences as they were, and acknowledges nothing.
            return;
        }

        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putInt("subscription_status_type",
                        mCurrentSubscription.getStatus())
                .putBoolean("product_purchased", true)
                .commit();

        // Acknowledgement happens only after a known SKU was matched and the state was stored.
        for (Purchase purchase : purchases) {
            acknowledgePurchase(purchase);
        }
    }

    /**
     * Runs last in onStatusChanged, so when a cross-product purchase is found it overwrites the
     * label, color and background that setUserStatus just set. It also hides the purchase options
     * and renewal rows that setSubscriptionStatus may have shown.
     */
    private void crossSubscriptionCheck() {
        if (!LicenseMgr.isCrossProductPurchased(this))
            return;

        String premium = getString(R.string.premium);
        int statusColor = R.color.status_premium;
        int sidePanelDrawable = R.drawable.side_navigation_bar;

        if (getSupportActionBar() != null) {
            getSupportActionBar()
                    .setSubtitle(premium.toUpperCase());
        }

        if (mUserStatus != null) {
            mUserStatus.setText(premium.toUpperCase());
            mUserStatus.setBackgroundColor(
                    ContextCompat.getColor(this, statusColor));
        }

        appBackground.setBackgroundResource(sidePanelDrawable);
        subscriptionContainer.setVisibility(View.GONE);
        renewalTypeContainer.setVisibility(View.GONE);
        lastRenewalContainer.setVisibility(View.GONE);

        subscriptionTypeTitle.setText(R.string.premium_user);
        subcriptionTypeSubtitle.setText(
                getString(R.string.premium_status_activation, getString(R.string.video_locker)));
    }

    /**
     * Rebuilds the undiscounted lifetime price from the discounted one as price / ((100 -
     * discount) / 100). Example: 25,000,000 micros with discount 50 gives 25.0 / 0.5 = 50.0, so
     * the result is the currency code followed by "50.00".
     */
    private String getLifeTimeFullPriceDetails(ProductDetails skuDetails, long discount) {
        ProductDetails.OneTimePurchaseOfferDetails offerDetails = skuDetails
                .getOneTimePurchaseOfferDetails();

        // Billing prices are in micros, millionths of the currency unit, so dividing by 1,000,000
        // yields the amount.
        double gPrice  = Long.valueOf(offerDetails.getPriceAmountMicros()).doubleValue() / 1000000;
        double dis = Long.valueOf(100 - discount).doubleValue() / 100;
        String priceSignature = offerDetails.getPriceCurrencyCode();

        // String.format uses the default locale, so the decimal separator follows the device's
        // locale. The currency code is prepended with no space.
        return priceSignature  + String.format("%.2f", (gPrice / dis));
    }

    /**
     * Concatenates a double directly, so whole amounts keep a trailing ".0": 25,000,000 micros
     * gives the currency code plus "25.0". No rounding to two places is done here.
     */
    private String getLifeTimePriceDetails(ProductDetails skuDetails) {
        ProductDetails.OneTimePurchaseOfferDetails offerDetails = skuDetails
                .getOneTimePurchaseOfferDetails();

        double gPrice  = Long.valueOf(offerDetails.getPriceAmountMicros()).doubleValue() / 1000000;
        String priceSignature = offerDetails.getPriceCurrencyCode();
        return priceSignature  + gPrice;
    }

    /**
     * Chooses the lifetime SKU from the pricing tier: TIER1 and the default case give
     * "lifetimepurchase", TIER1_50 and TIER2 give "lifetimepurchase50", and TIER2_50 gives
     * "lifetimepurchase25".
     */
    @Nullable
    private String getLifeTimeSku() {
        Pricing pricing = getPricingTier();
        switch (pricing) {
            case TIER1:
                return "lifetimepurchase";
            case TIER1_50:
                return "lifetimepurchase50";
            case TIER2:
                return "lifetimepurchase50";
            case TIER2_50:
                return "lifetimepurchase25";
            default:
                return "lifetimepurchase";
        }
    }

    /**
     * The struck-through monthly price is the phase price doubled. Example: 4,990,000 micros
     * becomes 4.99 × 2 = 9.98, shown as the currency code, "9.98", "/" and the short month label.
     */
    private String getMonthFullPriceDetails(ProductDetails skuDetails) {
        ProductDetails.PricingPhase offerDetails =
                BillingUtils.getMostPricedOfferPhase(skuDetails);

        double gPrice  =
                Long.valueOf(offerDetails.getPriceAmountMicros()).doubleValue() / 1000000;

        // Calculation to show the monthly price without the promotion
        gPrice *= 2;
        String priceSignature = offerDetails.getPriceCurrencyCode() ;

        return priceSignature  + gPrice + "/" + getString(R.string.sh_month);
    }

    /**
     * Same format as the full-price variant, but without doubling. This is the price actually
     * charged.
     */
    private String getMonthPriceDetails(ProductDetails skuDetails) {
        ProductDetails.PricingPhase offerDetails =
                BillingUtils.getMostPricedOfferPhase(skuDetails);

        double gPrice  =
                Long.valueOf(offerDetails.getPriceAmountMicros()).doubleValue() / 1000000;
        String priceSignature = offerDetails.getPriceCurrencyCode() ;

        return priceSignature  + gPrice + "/" + getString(R.string.sh_month);
    }

    /**
     * Every tier, the default included, yields "monthlysub", so the monthly SKU does not vary with
     * location or promotion.
     */
    @Nullable
    private String getMonthlySku() {
        Pricing pricing = getPricingTier();
        switch (pricing) {
            case TIER1:
            case TIER1_50:
            case TIER2:
            case TIER2_50:
            default:
                return "monthlysub";
        }
    }

    /**
     * Example: in a tier-one location, with the welcome promotion active and the app not full
     * version, the result is TIER1_50. Once the app is full version, the promotion no longer
     * changes the tier, giving TIER1 or TIER2.
     */
    private Pricing getPricingTier() {
        boolean isTierOne = mResolver.isTierOne();
        boolean isWelcomePromoEnabled = isWelcomePromoEnabled()
                && !LicenseMgr.isAppFullVersion(this);

        return isTierOne ?
                (isWelcomePromoEnabled ? Pricing.TIER1_50 : Pricing.TIER1) :
                (isWelcomePromoEnabled ? Pricing.TIER2_50 : Pricing.TIER2);
    }

    /**
     * Struck-through yearly price: the phase price doubled, with the short year label appended.
     */
    private String getYearlyFullPriceDetails(ProductDetails skuDetails) {
        ProductDetails.PricingPhase offerDetails =
                BillingUtils.getMostPricedOfferPhase(skuDetails);

        double gPrice  = Long.valueOf(offerDetails.getPriceAmountMicros()).doubleValue() / 1000000;

        // Calculation to show the yearly price without the promotion
        gPrice *= 2;

        String priceSignature = offerDetails.getPriceCurrencyCode();
        return priceSignature  + gPrice + "/" + getString(R.string.sh_year);
    }

    /**
     * Yearly price actually charged, built from the same highest-priced phase as the other yearly
     * helpers.
     */
    private String getYearlyPriceDetails(ProductDetails skuDetails) {
        ProductDetails.PricingPhase offerDetails =
                BillingUtils.getMostPricedOfferPhase(skuDetails);

        double gPrice  =
                Long.valueOf(offerDetails.getPriceAmountMicros()).doubleValue() / 1000000;
        String priceSignature = offerDetails.getPriceCurrencyCode() ;
        return priceSignature  + gPrice + "/" + getString(R.string.sh_year);
    }

    /**
     * Builds the same string as getYearlyPriceDetails; it fills the red promotional subtitle.
     */
    private String getYearlyPromoPriceDetails(ProductDetails details) {
        ProductDetails.PricingPhase offerDetails =
                BillingUtils.getMostPricedOfferPhase(details);

        double gPrice  =
                Long.valueOf(offerDetails.getPriceAmountMicros()).doubleValue() / 1000000;
        String priceSignature = offerDetails.getPriceCurrencyCode() ;
        return priceSignature  + gPrice + "/" + getString(R.string.sh_year);
    }

    /**
     * Chooses the yearly SKU from the tier: TIER1 and the default case give "yearlysub", TIER1_50
     * and TIER2 give "yearlysub50", and TIER2_50 gives "yearlysub25".
     */
    @Nullable
    private String getYearlySku() {
        Pricing pricing = getPricingTier();
        switch (pricing) {
            case TIER1:
                return "yearlysub";
            case TIER1_50:
                return "yearlysub50";
            case TIER2:
                return "yearlysub50";
            case TIER2_50:
                return "yearlysub25";
            default:
                return "yearlysub";
        }
    }

    /**
     * Opens the store's subscription management page in whatever app handles ACTION_VIEW;
     * cancelling happens there, not through the billing client.
     */
    private void goToSubscriptionPage() {
        startActivity(new Intent(
                Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")));
    }

    /**
     * A stored seasonal promotion counts as enabled by itself. Otherwise the welcome promotion
     * must be switched on and its period not yet over.
     */
    private boolean isWelcomePromoEnabled() {
        if (promoPeriodInfo != null) {
            return true;
        }
        return mPromoManager.isPromoEnabled() &&
                !mPromoManager.isPromotionPeriodOver();
    }

    /**
     * Order matters. The status is applied first so toggle and the detail rows match the current
     * state. The banner is drawn before crossSubscriptionCheck so that a cross-product purchase
     * can override the status styling. The license terms follow the full-version flag.
     */
    private void onStatusChanged() {
        setSubscriptionStatus(LicenseMgr.getSubscriptionStatus(this));
        setUserStatus();
        setPromotionBanner();
        crossSubscriptionCheck();
        setLicenseTerms();
    }

    /**
     * Converts an ISO 8601 period into a whole-day count using 365 days per year and 7 per week.
     * Example: "P1W" gives "7" and "P1Y" gives "365". Months are not in the pattern, so "P1M"
     * matches only the leading P and gives "0", and input without a leading P also gives "0".
     */
    public static String parseDuration(String intervalISO) {
        int days = 0;

        Pattern pattern = Pattern.compile(REGEX);

        final Matcher m = pattern.matcher(intervalISO);

        // With the pattern anchored at the start of input, find can succeed at most once, so the
        // loop body runs zero or one time.
        while (m.find()) {
            if (m.group(1) != null) {
                // The digit groups allow zero digits, so input such as "PY" hands an empty string
                // to Integer.valueOf, which throws NumberFormatException. Pricing callers reach
                // this inside their try blocks.
                days += 365 * Integer.valueOf(m.group(2));
            }
            if (m.group(3) != null) {
                days += 7 * Integer.valueOf(m.group(4));
            }
            if (m.group(5) != null) {
                days += Integer.valueOf(m.group(6));
            }
        }

        return String.valueOf(days);
    }

    /**
     * Used for the two subscriptions: buying goes ahead only when the inventory reports no active
     * SKU at all; otherwise an "already subscribed" dialog is shown.
     */
    private void purchase(String sku) {
        if (mBillingSetupFinished) {
            Inventory inventory = new Inventory(mPurchases);
            // skuName is null when isActiveSubscription finds nothing, so any active monthly,
            // yearly or lifetime purchase blocks a new subscription.
            if (iapManager.isActiveSubscription(inventory).skuName == null) {
                billingViewModel.buy(sku);
            } else {
                alert(
                        R.string.subscription_exist_title,
                        R.string.subscription_exist,
                        R.string.subscription_exist_confirmation,
                        0,
                        null,
                        null);
            }
        } else {
            alert(R.string.error,
                    R.string.unable_to_contact_in_app_server);
        }
    }

    /**
     * Used for the lifetime purchase. Unlike purchase, an active monthly or yearly subscription
     * does not block it; only an active SKU outside those four subscription names does.
     */
    private void purchaseIAP(String sku) {
        if (mBillingSetupFinished) {

            Inventory inventory = new Inventory(mPurchases);
            String skuName = iapManager.isActiveSubscription(inventory).skuName;
            if (skuName != null
                    && !"monthlysub".equals(skuName)
                    && !"yearlysub".equals(skuName)
                    && !"yearlysub25".equals(skuName)
                    && !"yearlysub50".equals(skuName)) {

                alert(
                        R.string.subscription_exist_title,
                        R.string.subscription_exist,
                        R.string.subscription_exist_confirmation,
                        0,
                        null,
                        null);
            } else {
                billingViewModel.buy(sku);
            }
        } else {
            alert(R.string.error,
                    R.string.unable_to_contact_in_app_server);
        }
    }

    /**
     * The terms text is shown only while the app is not full version.
     */
    private void setLicenseTerms() {
        if (LicenseMgr.isAppFullVersion(this)) {
            subscriptionTerms.setVisibility(View.GONE);
        } else {
            subscriptionTerms.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks one of three mutually exclusive backgrounds. Full version shows the normal background.
     * Otherwise a running seasonal promotion shows the PromoView, an enabled welcome promotion
     * shows the countdown banner, and otherwise the default background is shown.
     */
    private void setPromotionBanner() {
        if (LicenseMgr.isAppFullVersion(this)) {
            appBackground.setVisibility(View.VISIBLE);
            promoContainer.setVisibility(View.GONE);
            defaultAppBackground.setVisibility(View.GONE);
        } else {
            // A running seasonal promotion takes precedence
            // over the welcome promotion.
            if (mPromoPeriodManager.hasRunningPromotion()) {
                // Stored here and later read by the pricing code, so prices only reflect a
                // seasonal promotion after this method has run.
                promoPeriodInfo = mPromoPeriodManager.getRunningPromotion();
                if (promoPeriodInfo != null) {
                    promoContainer.setVisibility(View.VISIBLE);
                    appBackground.setVisibility(View.GONE);
                    defaultAppBackground.setVisibility(View.GONE);
                    mCountDownBannerView.setVisibility(View.GONE);

                    // Load Season Banner
                    promoView.load(this, promoPeriodInfo);
                } else {
                    defaultAppBackground.setVisibility(View.VISIBLE);
                    promoContainer.setVisibility(View.GONE);
                    appBackground.setVisibility(View.GONE);
                }
            } else if (mPromoManager.isPromoEnabled()) {
                int resId = R.string.lifetime_upgrade;
                if (mResolver.isTierOne()) {
                    resId = R.string.premium_upgrade;
                }

                // Remaining time is the end date minus now, clamped to 0 once the end has passed.
                // Example: an end 2 hours away gives 7,200,000 ms.
                long millis = System.currentTimeMillis();
                long endDate = 0;

                if (millis < mPromoManager.getPromoEndDate()) {
                    endDate = mPromoManager.getPromoEndDate() - millis;
                }

                // Load Promotion Banner
                mCountDownBannerView.startCountDown(endDate);
                mCountDownBannerView.setDescription(getString(resId));
                promoContainer.setVisibility(View.VISIBLE);
                appBackground.setVisibility(View.GONE);
                defaultAppBackground.setVisibility(View.GONE);
                promoView.setVisibility(View.GONE);
            } else {
                promoContainer.setVisibility(View.GONE);
                appBackground.setVisibility(View.GONE);
                defaultAppBackground.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Applies a stored status value. An unknown value throws, and because onStatusChanged calls
     * this before setUserStatus, the silent null return there is never the first failure.
     */
    private void setSubscriptionStatus(int status) {
        SubscriptionStatus subscriptionStatus
                = SubscriptionStatus.getStatusByValue(status);

        if (subscriptionStatus == null) {
            // Unlike setUserStatus, which returns quietly on an unknown value, this stops with an
            // exception.
            throw new IllegalArgumentException(
                    "Unable to find the current status");
        }

        mCurrentSubscription = subscriptionStatus;
        // Shows or hides the purchase cards before any detail text is written. For MONTHLY and
        // YEARLY, the renewal rows are filled later by updateSubscriptionView once product details
        // arrive.
        toggle(subscriptionStatus);

        if (subscriptionStatus.equals(SubscriptionStatus.PREMIUM)) {
            // Lifetime-style states have no purchase dates to show. Fixed timestamps fill the
            // parameters, but the detail overload writes date text only for MONTHLY and YEARLY, so
            // they are never displayed.
            setSubscriptionStatus(SubscriptionStatus.PREMIUM,
                    1461859200000L, 1493395200000L, null, false);

            cancelSubscription.setVisibility(View.GONE);
        } else if (subscriptionStatus.equals(SubscriptionStatus.LIFETIME)) {
            setSubscriptionStatus(SubscriptionStatus.LIFETIME,
                    1461859200000L, 1493395200000L, null, false);

            cancelSubscription.setVisibility(View.GONE);
        }
    }

    /**
     * Clears every paint flag, strike-through included, so a card that was struck through earlier
     * returns to plain text.
     */
    private void setTextToNormal(TextView textView, String text) {
        textView.setText(text);
        textView.setPaintFlags(0);
    }

    /**
     * ORs in the strike-through flag and keeps the existing paint flags.
     */
    private void setTextWithStrikeThrough(TextView textView, String text) {
        textView.setText(text);
        textView.setPaintFlags(textView.getPaintFlags()
                | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /**
     * Chooses the label, color and side-panel drawable. NONE gets the basic label with the free
     * drawable. PREMIUM and LIFETIME get the lifetime label. Any other status (monthly or yearly)
     * gets the premium label and color.
     */
    private void setUserStatus() {
        SubscriptionStatus subscriptionStatus
                = SubscriptionStatus.getStatusByValue(
                LicenseMgr.getSubscriptionStatus(this));

        // An unrecognised stored value leaves the label and background as they were.
        if (subscriptionStatus == null) return;

        String strStatus;
        int sidePanelDrawable = R.drawable.side_navigation_bar_free;
        int statusColor = R.color.status_basic;

        if (subscriptionStatus.equals(SubscriptionStatus.NONE)) {
            // Basic
            strStatus = getString(R.string.basic);
        } else if (subscriptionStatus.equals(SubscriptionStatus.PREMIUM) || subscriptionStatus.equals(SubscriptionStatus.LIFETIME)) {
            // Life Time
            strStatus = getString(R.string.life_time);
            statusColor = R.color.status_lifetime;
            sidePanelDrawable = R.drawable.side_navigation_bar;
        } else {
            // Premium
            strStatus = getString(R.string.premium);
            statusColor = R.color.status_premium;
            sidePanelDrawable = R.drawable.side_navigation_bar;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar()
                    .setSubtitle(strStatus.toUpperCase());
        }

        if (mUserStatus != null) {
            mUserStatus.setText(strStatus.toUpperCase());
            mUserStatus.setBackgroundColor(
                    ContextCompat.getColor(this, statusColor));
        }

        appBackground.setBackgroundResource(sidePanelDrawable);
    }

    /**
     * Fills the lifetime card. The strike-through layout with a red discounted subtitle needs all
     * three of: not full version, a SKU that is a skuMaps key, and a promotion covering lifetime.
     * Otherwise it shows the plain price and the one-time-payment note.
     */
    private void updateLifetimePricing(Inventory inventory) {
        // The seasonal promotion counts only if it includes a lifetime SKU, and the welcome
        // promotion counts only when no seasonal promotion is stored. Unlike the monthly and
        // yearly cards, the lifetime welcome discount is not restricted to tier-one locations.
        boolean isSeasonalPromoEnabled = promoPeriodInfo != null && promoPeriodInfo.hasLifeTimeSku();
        boolean isWelcomePromoEnabled = promoPeriodInfo == null && isWelcomePromoEnabled();
        boolean isFullVersion = LicenseMgr.isAppFullVersion(this);
        String sku = getLifeTimeSku();
        ProductDetails skuDetails = inventory.getSkuDetails(sku);

        if (skuDetails != null) {
            ProductDetails.OneTimePurchaseOfferDetails offerDetails =
                    skuDetails.getOneTimePurchaseOfferDetails();

            String normalPrice = offerDetails.getFormattedPrice();

            try {
                String priceInfo = getLifeTimePriceDetails(skuDetails);

                if (!isFullVersion &&
                        skuMaps.containsKey(sku) &&
                            (isSeasonalPromoEnabled || isWelcomePromoEnabled)) {

                    // A seasonal promotion supplies its own discount percentage; the welcome
                    // promotion uses 50. Example: discount 30 on a 35.00 price gives 35.0 / 0.7 =
                    // 50.00 as the struck-through full price.
                    long discount = promoPeriodInfo != null ?
                            promoPeriodInfo.getDiscount() : 50L;

                    setTextWithStrikeThrough(lifetimeSubscriptionTitleView,
                            getLifeTimeFullPriceDetails(skuDetails,
                                    discount));
                    lifetimeSubscriptionSubtitleView.setText(priceInfo);
                    lifetimeSubscriptionSubtitleView.setTextColor(Color.RED);
                } else {
                    setTextToNormal(lifetimeSubscriptionTitleView,
                            priceInfo);
                    lifetimeSubscriptionSubtitleView.setText("" + getString(R.string.one_time_payment));
                    lifetimeSubscriptionSubtitleView.setTextColor(secondaryTextColor);
                }
            } catch (Exception e) {
                // On any failure while formatting, the subtitle falls back to the billing
                // library's own formatted price and the title is left unchanged.
                lifetimeSubscriptionSubtitleView.setText(normalPrice);
            }
        }
    }

    /**
     * Fills the monthly card with the same promotion rules as the yearly card, plus the trial
     * label from the product's free-trial phase.
     */
    private void updateMonthlyPricing(Inventory inventory) {
        boolean isSeasonalPromoEnabled = promoPeriodInfo != null && promoPeriodInfo.hasMonthlySku();
        boolean isWelcomePromoEnabled = promoPeriodInfo == null && isWelcomePromoEnabled();
        boolean isFullVersion = LicenseMgr.isAppFullVersion(this);

        // The welcome promotion discounts subscriptions only in tier-one locations, so elsewhere
        // the monthly card shows the plain price.
        if (isWelcomePromoEnabled && !mResolver.isTierOne()) {
            isWelcomePromoEnabled = false;
        }

        String sku = getMonthlySku();
        ProductDetails skuDetails = inventory.getSkuDetails(sku);

        if (skuDetails != null) {
            ProductDetails.PricingPhase pricingPhase =
                    BillingUtils.getMostPricedOfferPhase(skuDetails);

            ProductDetails.PricingPhase freeTrialPhase =
                    BillingClientLifecycle.getFreeTrialPhase(skuDetails);

            String normalPrice = pricingPhase.getFormattedPrice();

            try {
                String priceInfo = getMonthPriceDetails(skuDetails);

                // The monthly SKU must also be a skuMaps key for the strike-through branch to
                // apply.
                if (!isFullVersion &&
                        skuMaps.containsKey(sku) &&
                        (isSeasonalPromoEnabled || isWelcomePromoEnabled)) {

                    setTextWithStrikeThrough(monthlySubscriptionTitleView,
                            getMonthFullPriceDetails(skuDetails));

                    monthlySubscriptionSubTitleView.setText(priceInfo);
                    monthlySubscriptionSubTitleView.setTextColor(Color.RED);
                    monthlySubscriptionSubTitleView.setVisibility(View.VISIBLE);
                } else {
                    setTextToNormal(monthlySubscriptionTitleView,
                            priceInfo);
                    monthlySubscriptionSubTitleView.setTextColor(secondaryTextColor);
                    monthlySubscriptionSubTitleView.setVisibility(View.VISIBLE);
                }

                // The trial label text is the day count from parseDuration inserted into the
                // trial_days string.
                if (freeTrialPhase != null) {
                    monthlySubscriptionTrialView.setText(convertFreeTrial(freeTrialPhase.getBillingPeriod()));
                    monthlySubscriptionTrialView.setVisibility(View.VISIBLE);
                } else {
                    monthlySubscriptionTrialView.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // On failure, the title falls back to the formatted price in parentheses with the
                // short month label.
                monthlySubscriptionTitleView.setText("(" + normalPrice
                        + "/" + getString(R.string.sh_month) + ")");
            }
        }
    }

    /**
     * The three cards are independent; each looks up its own SKU in the same inventory.
     */
    private void updatePricing(Inventory inventory) {
        updateMonthlyPricing(inventory);
        updateYearlyPricing(inventory);
        updateLifetimePricing(inventory);
    }

    /**
     * Fills the renewal and last-renewal rows, only while the state is MONTHLY or YEARLY. Dates
     * come from the purchase time, and the price comes from the product's highest-priced phase.
     */
    private void updateSubscriptionView(Inventory inventory) {
        if (SubscriptionStatus.YEARLY.equals(mCurrentSubscription)
                || SubscriptionStatus.MONTHLY.equals(mCurrentSubscription)) {

            String sku = (mCurrentSubscription.equals(SubscriptionStatus.YEARLY) ?
                    getYearlySku() : getMonthlySku());

            Purchase purchase = inventory.getPurchase(sku);

            // When the expected sku isn't purchased, fall back to
            // the first product of the first known purchase.
            if (purchase == null) {
                List<Purchase> purchaseList = inventory.getAllPurchases();
                if (purchaseList.size() > 0) {
                    purchase = purchaseList.get(0);
                    // The SKU is replaced as well, so the product details and renewal price below
                    // describe the product that was actually bought.
                    sku = purchase.getProducts().get(0);
                    purchase = inventory.getPurchase(sku);
                }
            }

            ProductDetails productDetails = inventory.getSkuDetails(sku);
            ProductDetails.PricingPhase pricingPhase =
                    BillingUtils.getMostPricedOfferPhase(productDetails);

            // Without a pricing phase the rows are left as they were.
            if (pricingPhase != null) {
                Calendar nextPurchase = Calendar.getInstance();
                String price = null;

                if (purchase != null) {
                    long purchaseTime = purchase.getPurchaseTime();
                    nextPurchase.setTime(new Date(purchaseTime));
                    // The next renewal is the purchase time plus one calendar month or year.
                    // Calendar clamps overflowing days, so a monthly purchase on the 31st shows a
                    // renewal on the 30th when the next month has 30 days.
                    nextPurchase.add(mCurrentSubscription.equals(SubscriptionStatus.YEARLY) ?
                            Calendar.YEAR : Calendar.MONTH, 1);

                    // Cancelling is offered only for an auto-renewing purchase; a lapsing one has
                    // nothing to cancel.
                    if (purchase.isAutoRenewing()) {
                        cancelSubscription.setVisibility(View.VISIBLE);
                    } else {
                        cancelSubscription.setVisibility(View.GONE);
                    }

                    setSubscriptionStatus(mCurrentSubscription, purchaseTime,
                            nextPurchase.getTimeInMillis(),
                            pricingPhase != null ?
                                    pricingPhase.getPriceCurrencyCode()
                                            + pricingPhase.getFormattedPrice() : price,
                            purchase.isAutoRenewing());
                } else {
                    // With no purchase found, the start date is 0, which formats as the epoch
                    // instant in the default time zone. The end date is the current time, and
                    // auto-renew is reported as off.
                    setSubscriptionStatus(mCurrentSubscription, 0,
                            nextPurchase.getTimeInMillis(),
                            pricingPhase != null ?
                                    pricingPhase.getPriceCurrencyCode()
                                            + pricingPhase.getFormattedPrice() : price,
                            false);
                }
            }
        }
    }

    /**
     * Fills the yearly card. In the plain layout the subtitle repeats the formatted price in
     * parentheses; in the promotional layout the title is the doubled price, struck through, and
     * the subtitle is the charged price in red.
     */
    private void updateYearlyPricing(Inventory inventory) {
        boolean isSeasonalPromoEnabled = promoPeriodInfo != null && promoPeriodInfo.hasYearlySku();
        boolean isWelcomePromoEnabled = promoPeriodInfo == null && isWelcomePromoEnabled();
        boolean isFullVersion = LicenseMgr.isAppFullVersion(this);

        // As for monthly, the welcome discount on the yearly card applies only in tier-one
        // locations.
        if (isWelcomePromoEnabled && !mResolver.isTierOne()) {
            isWelcomePromoEnabled = false;
        }

        String sku = getYearlySku();
        ProductDetails skuDetails = inventory.getSkuDetails(sku);
        // The free-trial lookup is guarded so that a missing product yields no trial label instead
        // of calling the billing helper.
        ProductDetails.PricingPhase freeTrialPhase = skuDetails == null ? null :
                BillingClientLifecycle.getFreeTrialPhase(skuDetails);

        if (skuDetails != null) {
            ProductDetails.PricingPhase offerDetails =
                    BillingUtils.getMostPricedOfferPhase(skuDetails);

            String normalPrice = offerDetails.getFormattedPrice();

            try {
                String priceInfo = getYearlyPriceDetails(skuDetails);

                if (!isFullVersion &&
                        skuMaps.containsKey(sku) &&
                            (isSeasonalPromoEnabled || isWelcomePromoEnabled)) {

                    setTextWithStrikeThrough(yearlySubscriptionTitleView,
                            getYearlyFullPriceDetails(skuDetails));
                    yearlySubscriptionSubtitleView.setText(getYearlyPromoPriceDetails(skuDetails));
                    yearlySubscriptionSubtitleView.setTextColor(Color.RED);
                } else {
                    setTextToNormal(yearlySubscriptionTitleView,
                            priceInfo);
                    yearlySubscriptionSubtitleView.setText("(" + normalPrice
                            + "/" + getString(R.string.sh_year) + ")");
                    yearlySubscriptionSubtitleView.setTextColor(secondaryTextColor);
                }

                if (freeTrialPhase != null) {
                    yearlySubscriptionTrialView.setText(convertFreeTrial(freeTrialPhase.getBillingPeriod()));
                    yearlySubscriptionTrialView.setVisibility(View.VISIBLE);
                } else {
                    yearlySubscriptionTrialView.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // On failure, only the subtitle falls back to the parenthesised formatted price.
                yearlySubscriptionSubtitleView.setText("(" + normalPrice
                        + "/" + getString(R.string.sh_year) + ")");
            }
        }
    }

    /**
     * Example: a billing period of "P3D" yields trial_days filled with "3".
     */
    public String convertFreeTrial(String period) {
        return getString(R.string.trial_days, parseDuration(period));
    }

    /**
     * Observers are registered before the views are looked up. LiveData delivers values only once
     * the activity is at least STARTED, so every field they touch, including the helpers created
     * at the end of this method, is set by the time they run.
     */
    @Override
    @SuppressLint("SimpleDateFormat")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_status);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Added as a lifecycle observer so the billing client follows this activity's lifecycle
        // events.
        mBilling = BillingClientLifecycle.getInstance(getApplication());
        getLifecycle().addObserver(mBilling);

        billingViewModel = new ViewModelProvider(this)
                .get(BillingViewModel.class);

        // Update the UI when the purchases change.
        mBilling.purchases.observe(this, new Observer<List<Purchase>>() {
            @Override
            public void onChanged(List<Purchase> purchase) {
                mPurchases = purchase;
                checkPurchases(purchase);
                onStatusChanged();
            }
        });

        mBilling.skusWithProductDetails.observe(this, new Observer<Map<String, ProductDetails>>() {
                @Override
                public void onChanged(Map<String, ProductDetails> map) {
                    // Pairs the new product details with the purchases last stored in mPurchases,
                    // then refreshes the renewal rows before the price cards.
                    Inventory inventory = new Inventory(mPurchases, map);
                    updateSubscriptionView(inventory);
                    updatePricing(inventory);
                }
        });

        billingViewModel.buyEvent.observe(this, new Observer<BillingFlowParams>() {
            @Override
            public void onChanged(BillingFlowParams billingFlowParams) {
                // A null event carries nothing to launch and is ignored.
                if (billingFlowParams != null) {
                    mBilling.launchBillingFlow(SubscriptionStatusActivity.this, billingFlowParams);
                }
            }
        });

        billingViewModel.openPlayStoreSubscriptionsEvent.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String sku) {
                // With no SKU, the general subscriptions page opens; otherwise the URL carries the
                // SKU and this app's package name as query parameters.
                Log.i(TAG, "Viewing subscriptions on the Google Play Store");
                // Creates a URI with the sku and package name
                String url = sku == null ?
                        "https://play.google.com/store/account/subscriptions" :
                        String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s",
                                sku, getApplicationContext().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        renewalTypeContainer = findViewById(R.id.renewal_type_container);
        lastRenewalContainer = findViewById(R.id.last_renewal_container);

        subscriptionTypeTitle = findViewById(R.id.subscription_type_title);
        subcriptionTypeSubtitle = findViewById(R.id.subcription_type_subtitle);
        renewalTypeTitle = findViewById(R.id.renewal_type_title);
        renewalTypeSubtitle = findViewById(R.id.renewal_type_subtitle);
        lastRenewalTitle = findViewById(R.id.last_renewal_title);
        lastRenewalSubtitle = findViewById(R.id.last_renewal_subtitle);

        subscriptionMonthlyContainer = findViewById(R.id.subscription_monthly_container);
        monthlySubscriptionTitleView = findViewById(R.id.monthly_subscription_title_view);
        monthlySubscriptionSubTitleView = findViewById(R.id.monthly_subscription_subtitle_view);

        subscriptionYearlyContainer = findViewById(R.id.subscription_yearly_container);
        yearlySubscriptionTitleView = findViewById(R.id.yearly_subscription_title_view);
        yearlySubscriptionSubtitleView = findViewById(R.id.yearly_subscription_subtitle_view);

        subscriptionLifetimeContainer = findViewById(R.id.subscription_lifetime_container);
        lifetimeSubscriptionTitleView = findViewById(R.id.lifetime_subscription_title_view);
        lifetimeSubscriptionSubtitleView = findViewById(R.id.lifetime_subscription_subtitle_view);

        monthlySubscriptionTrialView = findViewById(R.id.monthly_subscription_trial_view);
        yearlySubscriptionTrialView = findViewById(R.id.yearly_subscription_trial_view);

        promoContainer = findViewById(R.id.promo_container);

        cancelSubscription = findViewById(R.id.cancel_subscription);
        subscriptionTerms = findViewById(R.id.subscription_terms);
        subscriptionContainer = findViewById(R.id.subscription_container);

        userIcon = findViewById(R.id.user_icon);

        collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        appBarLayout = findViewById(R.id.appbar);
        mUserStatus = findViewById(R.id.user_status);

        appBackground = findViewById(R.id.normal_container);
        defaultAppBackground = findViewById(R.id.default_container);

        mCountDownBannerView = findViewById(R.id.promo_banner);
        promoView = promoContainer.findViewById(R.id.promo_view);

        purchaseMonthlyView = findViewById(R.id.subscription_monthly_view);
        purchaseYearlyView = findViewById(R.id.subscription_yearly_view);
        purchaseLifeTimeView = findViewById(R.id.subscription_lifetime_view);

        // All three views share one handler, which tells them apart by view id.
        purchaseMonthlyView.setOnClickListener(onSubscriptionClick);
        purchaseYearlyView.setOnClickListener(onSubscriptionClick);
        purchaseLifeTimeView.setOnClickListener(onSubscriptionClick);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
        }

        // A transparent expanded title means the title shows only when the toolbar collapses,
        // where it is drawn in white.
        collapsingToolbarLayout.setExpandedTitleColor(ContextCompat.getColor(this, android.R.color.transparent));
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.rgb(0xff, 0xff, 0xff));

        // The pattern is day, abbreviated month name and four-digit year; the month name follows
        // the default locale.
        dateFormatter = new SimpleDateFormat("dd MMM yyyy");
        iapManager = new IAPManager(this);

        cancelSubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A positive label of 0 means no positive button; the second button opens the
                // store's subscription page, where cancelling actually happens.
                alert(R.string.cancel_subscription_title,
                        R.string.cancel_subscription_message,
                        0,
                        R.string.confirm_cancel_subscription,
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                goToSubscriptionPage();
                            }
                        });
            }
        });

        mPromoManager = new WelcomePromoManager(this);
        mPromoPeriodManager = PromoPeriodManagerFactory.getInstance();
        mResolver = new LocationResolver(this);

        // Draws the banner and cross-product state once before any billing data arrives;
        // onStatusChanged repeats both on every purchases emission.
        setPromotionBanner();
        crossSubscriptionCheck();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes with RESULT_CANCELED, and the item is still passed to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the countdown while the activity is paused; it starts again the next time
        // setPromotionBanner runs the welcome-promotion branch.
        if (mCountDownBannerView != null) {
            mCountDownBannerView.stop();
        }
    }

    public void restartActivity() {
        Intent intent = new Intent(this, SubscriptionStatusActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        // Zero transitions around both finish and startActivity suppress the exit and enter
        // animations, so the restart is not visible as a screen change.
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Hides the card for the plan already held: a monthly subscriber still sees yearly and
     * lifetime, a yearly one sees monthly and lifetime, lifetime or premium sees none, and NONE
     * sees all three.
     */
    public void toggle(SubscriptionStatus status) {
        switch (status) {
            case MONTHLY:
                subscriptionMonthlyContainer.setVisibility(View.GONE);
                subscriptionYearlyContainer.setVisibility(View.VISIBLE);
                subscriptionLifetimeContainer.setVisibility(View.VISIBLE);
                break;

            case YEARLY:
                subscriptionMonthlyContainer.setVisibility(View.VISIBLE);
                subscriptionYearlyContainer.setVisibility(View.GONE);
                subscriptionLifetimeContainer.setVisibility(View.VISIBLE);
                break;

            case LIFETIME:
            case PREMIUM:
                subscriptionMonthlyContainer.setVisibility(View.GONE);
                subscriptionYearlyContainer.setVisibility(View.GONE);
                subscriptionLifetimeContainer.setVisibility(View.GONE);
                break;

            case NONE:
                subscriptionMonthlyContainer.setVisibility(View.VISIBLE);
                subscriptionYearlyContainer.setVisibility(View.VISIBLE);
                subscriptionLifetimeContainer.setVisibility(View.VISIBLE);
                break;

            default:
                // Nothing Should Happen
                break;
        }
    }

    /**
     * Resource-id variant of the cancellable dialog; an id of 0 omits that button.
     */
    private void alert(@StringRes int title,
                       @StringRes int message,
                       @StringRes int positive,
                       @StringRes int negative,
                       DialogInterface.OnClickListener onPositiveListener,
                       DialogInterface.OnClickListener onNegativeListener) {

        alert(getString(title),
                getString(message),
                positive == 0 ? null : getString(positive),
                negative == 0 ? null : getString(negative),
                true, onPositiveListener, onNegativeListener);
    }

    /**
     * Shared dialog builder that all alert variants end in. A null label skips that button, and
     * cancelable controls dismissal by back or an outside touch.
     */
    private void alert(String title, String message,
                       @Nullable String positive,
                       @Nullable String negative,
                       boolean cancelable,
                       DialogInterface.OnClickListener onPositiveListener,
                       DialogInterface.OnClickListener onNegativeListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);

        if (positive != null) {
            builder.setPositiveButton(positive, onPositiveListener);
        }

        if (negative != null) {
            builder.setPositiveButton(negative, onNegativeListener);
        }

        builder.show();
    }

    /**
     * Writes the status rows. The switch reads mCurrentSubscription, not status; every caller in
     * this class passes mCurrentSubscription as status, so the two agree.
     */
    private void setSubscriptionStatus(SubscriptionStatus status,
                                       long startDate, long endDate,
                                       @Nullable String price, boolean autoRenew) {

        // The renewal rows need both a status value other than 4 and a current state that is
        // neither PREMIUM nor LIFETIME; the options container checks only the second condition.
        int normalVisibility = status.getStatus() != 4 &&
                mCurrentSubscription != SubscriptionStatus.PREMIUM &&
                mCurrentSubscription != SubscriptionStatus.LIFETIME ?
                View.VISIBLE : View.GONE;

        final int vis = mCurrentSubscription != SubscriptionStatus.PREMIUM
                && mCurrentSubscription != SubscriptionStatus.LIFETIME
                ? View.VISIBLE : View.GONE;

        renewalTypeContainer.setVisibility(normalVisibility);
        lastRenewalContainer.setVisibility(normalVisibility);
        subscriptionContainer.setVisibility(vis);

        subscriptionTypeTitle.setText(R.string.premium_user);

        // Each case sets all of its own texts, but title and subtitle are the only texts every
        // case overwrites; renewal texts keep earlier values in the lifetime and premium cases.
        switch (mCurrentSubscription) {
            case MONTHLY:
                renewalTypeTitle.setText(getString(R.string.renewal_type)
                        + " " + getString(R.string.monthly));

                // Without auto-renew, no upcoming date is shown; "not available" is written
                // instead.
                if (autoRenew) {
                    renewalTypeSubtitle.setText(getString(R.string.upcoming_renewal)
                            + ": " + dateFormatter.format(new Date(endDate)));
                } else {
                    renewalTypeSubtitle.setText(getString(R.string.upcoming_renewal)
                            + ": " + getString(R.string.not_available));
                }

                // The unlocked-until date is the end date whether or not the plan renews.
                subcriptionTypeSubtitle.setText(getString(R.string.all_features_unlocked_till,
                        dateFormatter.format(new Date(endDate))));

                lastRenewalTitle.setText(getString(R.string.last_renewal)
                        + ": " + dateFormatter.format(new Date(startDate)));

                // The last-renewal price is appended only when known; a null price leaves the
                // previous subtitle text.
                if (price != null) {
                    lastRenewalSubtitle.setText(price + "/" + getString(R.string.month));
                }
                break;

            case YEARLY:
                renewalTypeTitle.setText(getString(R.string.renewal_type)
                        + " " + getString(R.string.yearly));

                if (autoRenew) {
                    renewalTypeSubtitle.setText(getString(R.string.upcoming_renewal)
                            + ": " + dateFormatter.format(new Date(endDate)));
                } else {
                    renewalTypeSubtitle.setText(getString(R.string.upcoming_renewal)
                            + ": " + getString(R.string.not_available));
                }

                subcriptionTypeSubtitle.setText(getString(R.string.all_features_unlocked_till,
                        dateFormatter.format(new Date(endDate))));

                lastRenewalTitle.setText(getString(R.string.last_renewal)
                        + ": " + dateFormatter.format(new Date(startDate)));

                if (price != null) {
                    lastRenewalSubtitle.setText(price + "/" + getString(R.string.year));
                }
                break;

            case LIFETIME:
            case PREMIUM:
                // Lifetime and premium share one title and the all-features subtitle and ignore
                // the date and price arguments.
                subscriptionTypeTitle.setText(R.string.life_time_user);
                subcriptionTypeSubtitle.setText(getString(R.string.all_features_unlocked));
                break;

            case NONE:
                subscriptionTypeTitle.setText(R.string.free_user);
                subcriptionTypeSubtitle.setText(R.string.basic_features_only);
                break;

            default:
                // Nothing Should Happen
                break;
        }
    }
}
