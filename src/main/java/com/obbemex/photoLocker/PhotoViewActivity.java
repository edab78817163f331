package com.obbemex.photoLocker;

import albums.ImageItem;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.iuniversalimageloader.core.ImageLoader;
import com.obbemex.photoLocker.repository.AlbumRepository;

import adapter.ImagePagerAdapter;

import encryption.v2.FileFormatEncryptionDelegator;

import fragments.mvp.photo.PhotoPreferences;

import java.util.List;

import library.ToastUtils;

import tasks.TaskRunner;

import ui.MyViewPager;

/**
 * Full-screen viewer of one album, in the grid's order, opened at INTENT_SELECTED_ITEM. Each photo
 * shown counts one view for the interstitial. With INTENT_SLIDE_SHOW the pages turn by themselves
 * every slide delay (settings, in seconds) until a tap or the last photo. RESULT_OK tells the grid
 * that a photo was rotated.
 */
public class PhotoViewActivity extends VaultActivity {
    public static final String INTENT_ALBUM_PATH = "INTENT_ALBUM_PATH";
    public static final String INTENT_SELECTED_ITEM = "INTENT_SELECTED_ITEM";
    public static final String INTENT_SLIDE_SHOW = "INTENT_SLIDE_SHOW";

    private MyViewPager pager;
    private ImagePagerAdapter adapter;
    private List<ImageItem> images;
    private ImageLoader imageLoader;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long slideDelay;

    private final Runnable nextSlide = new Runnable() {
        @Override
        public void run() {
            int next = pager.getCurrentItem() + 1;
            if (next < adapter.getCount()) {
                pager.setCurrentItem(next);
                handler.postDelayed(this, slideDelay);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        images = new AlbumRepository().getEncryptedImageItemList(intent.getStringExtra(INTENT_ALBUM_PATH));
        imageLoader = ImageLoader.getInstance(this);
        adapter = new ImagePagerAdapter(this, getLayoutInflater(), images, imageLoader);
        pager = (MyViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        int position = savedInstanceState != null ? savedInstanceState.getInt(INTENT_SELECTED_ITEM)
                : intent.getIntExtra(INTENT_SELECTED_ITEM, 0);
        pager.setCurrentItem(position);
        if (savedInstanceState == null) {
            countView();
        }
        // Added after the first page is set, so that page is counted once.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                countView();
            }
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        slideDelay = Integer.parseInt(prefs.getString(SettingsActivity.PREFS_SLIDE_DELAY, "3")) * 1000L;
        if (savedInstanceState == null && intent.getBooleanExtra(INTENT_SLIDE_SHOW, false)) {
            handler.postDelayed(nextSlide, slideDelay);
        }
    }

    private void countView() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int count = prefs.getInt(PhotoPreferences.PREF_VIEW_COUNTER, 0);
        prefs.edit().putInt(PhotoPreferences.PREF_VIEW_COUNTER, count + 1).apply();
    }

    public void stopSlideshow() {
        handler.removeCallbacks(nextSlide);
    }

    /**
     * Shows or hides the action bar, so a tap gives the photo the whole screen.
     */
    public void toggle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar.isShowing()) {
            actionBar.hide();
        } else {
            actionBar.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_view_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.rotate) {
            stopSlideshow();
            rotate(90);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rewrites the current photo and its thumbnail turned by the given degrees, off the main
     * thread, then shows it again.
     */
    private void rotate(final int degrees) {
        if (images.isEmpty()) {
            return;
        }
        final ImageItem item = images.get(pager.getCurrentItem());
        final Context context = getApplicationContext();
        new TaskRunner().executeAsync(
                () -> item.rotate(degrees, FileFormatEncryptionDelegator.getFileFormatEncryptionDelegator(context), context),
                new TaskRunner.Callback<Boolean>() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(Boolean rotated) {
                        runOnUiThread(() -> {
                            if (rotated) {
                                setResult(RESULT_OK);
                                imageLoader.clearMemoryCache();
                                adapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.show(PhotoViewActivity.this, R.string.err_rotate_failed);
                            }
                        });
                    }

                    @Override
                    public void onError(Exception exception) {
                        runOnUiThread(() -> ToastUtils.show(PhotoViewActivity.this, R.string.err_rotate_failed));
                    }
                });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(INTENT_SELECTED_ITEM, pager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        stopSlideshow();
        super.onDestroy();
    }
}
