/*
 * Binds an inflated fragment layout to the fields of PhotosFragment. The constructor looks up the
 * photo grid, the empty-state stub and the root layout by resource ID and casts each one to its
 * expected type. It also reads the grid spacing and the column count from resources. unbind()
 * clears only the three view fields; spacing and columns keep their values. A second call to
 * unbind() throws instead of running again.
 */
package com.obbemex.photoLocker.mvp.photos;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbemex.photoLocker.R;

import ui.MyRecyclerView;

public class PhotosFragment_ViewBinding implements Unbinder {
    private PhotosFragment target;

    @UiThread
    public PhotosFragment_ViewBinding(PhotosFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the ID is missing or the view has another type, and the
        // quoted field name identifies the field in that failure.
        target.photoGrid = Utils.findRequiredViewAsType(source, R.id.albumGrid, "field 'photoGrid'", MyRecyclerView.class);
        target.emptyStub = Utils.findRequiredViewAsType(source, R.id.empty, "field 'emptyStub'", ViewStub.class);
        target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);

        Resources res = source.getContext().getResources();
        // getDimensionPixelSize converts the dimension to whole pixels for the current screen
        // density.
        target.spacing = res.getDimensionPixelSize(R.dimen.album_spacing);
        target.columns = res.getInteger(R.integer.photo_cols);
    }

    @Override
    @CallSuper
    public void unbind() {
        PhotosFragment target = this.target;
        if (null == target) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The binder's own reference is cleared first, so a repeated unbind() reaches the null
        // check above and throws.
        this.target = null;

        target.photoGrid = null;
        target.emptyStub = null;
        target.rootView = null;
    }
}
