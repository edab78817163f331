/*
 * Checks how PhotoViewActivity counts views in PhotoPreferences.PREF_VIEW_COUNTER as the pager
 * moves and when the viewer is recreated. The album is three one-byte .pl2 files in a temporary
 * folder, not real pictures; only the pager position and the counter are checked. The viewer opens
 * at item 1 through INTENT_SELECTED_ITEM, is paged twice, then recreated, and the counter is read
 * after each step.
 */
package com.obbemex.photoLocker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import fragments.mvp.photo.PhotoPreferences;
import ui.MyViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** P3's view counter, which the interstitial reads: each photo shown counts once, a recreated viewer does not count again. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void eachPhotoShownCountsOneViewAndARecreatedViewerNone() throws Exception {
        File album = tmp.newFolder("album");
        for (int i = 0; i < 3; i++) {
            File f = new File(album, i + ".pl2");
            Files.write(f.toPath(), new byte[]{(byte) i});
            // Gives the files distinct times of 3, 2 and 1 million ms, so their order in the pager
            // is fixed.
            f.setLastModified(1000000L * (3 - i));
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoViewActivity.class)
                .putExtra(PhotoViewActivity.INTENT_ALBUM_PATH, album.getPath())
                .putExtra(PhotoViewActivity.INTENT_SELECTED_ITEM, 1);
        ActivityController<PhotoViewActivity> viewer = Robolectric.buildActivity(PhotoViewActivity.class, open).setup();
        MyViewPager pager = viewer.get().findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // Opening on item 1 counts one view.
        assertEquals(1, prefs.getInt(PhotoPreferences.PREF_VIEW_COUNTER, 0));

        pager.setCurrentItem(2);
        pager.setCurrentItem(0);
        // Two more pages are shown, so 1 + 2 = 3.
        assertEquals(3, prefs.getInt(PhotoPreferences.PREF_VIEW_COUNTER, 0));

        viewer.recreate();
        pager = viewer.get().findViewById(R.id.pager);
        // The recreated viewer returns to the last shown item 0 rather than the intent's item 1,
        // and the counter stays at 3.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(3, prefs.getInt(PhotoPreferences.PREF_VIEW_COUNTER, 0));
        assertFalse(viewer.get().isFinishing());
    }
}
