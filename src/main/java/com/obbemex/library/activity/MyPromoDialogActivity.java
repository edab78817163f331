package com.obbemex.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.obbemex.libraries.CountDownBannerView;
import com.obbemex.library.LocationResolver;
import com.obbemex.library.inapp.R;
import com.obbemex.library.inapp.WelcomePromoManager;

/**
 * Offers the welcome promotion with the time it has left. Upgrade opens the subscription screen
 * that subclasses name; cancel counts towards the cancel limit. Closes at once when the promotion
 * is not running or has been cancelled up to the limit.
 */
public abstract class MyPromoDialogActivity extends AppCompatActivity {

    private WelcomePromoManager mPromoManager;
    private CountDownBannerView mBanner;

    protected abstract Class getSubscriptionActivity();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPromoManager = new WelcomePromoManager(this);
        if (!mPromoManager.isPromoEnabled() || mPromoManager.isPromotionPeriodOver()
                || mPromoManager.isCancelLimitReached()) {
            finish();
            return;
        }

        mBanner = new CountDownBannerView(this);
        mBanner.setDescription(getString(new LocationResolver(this).isTierOne() ?
                R.string.premium_upgrade : R.string.lifetime_upgrade));

        Button upgrade = new Button(this);
        upgrade.setText(R.string.upgrade_now);
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyPromoDialogActivity.this, getSubscriptionActivity()));
                finish();
            }
        });

        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPromoManager.increaseCancelLimit();
                finish();
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mBanner);
        root.addView(upgrade);
        root.addView(cancel);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mBanner != null) {
            mBanner.startCountDown(mPromoManager.getPromoEndDate() - System.currentTimeMillis());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBanner != null) {
            mBanner.stop();
        }
    }
}
