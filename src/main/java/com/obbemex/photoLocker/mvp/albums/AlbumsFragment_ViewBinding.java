/*
 * ButterKnife binding for AlbumsFragment. The constructor finds each required view in the inflated
 * layout by id and type and assigns it to the fragment's fields. It also reads the grid spacing in
 * pixels and the column count from resources. unbind nulls the view fields and drops the fragment
 * reference, but leaves the two resource ints as they are.
 */
package com.obbemex.photoLocker.mvp.albums;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbemex.libraries.CountDownBannerView;
import com.obbemex.photoLocker.R;
import com.obbemex.photoLocker.ads.SandwichNativeAdsView;

import ui.MyRecyclerView;

public class AlbumsFragment_ViewBinding implements Unbinder {
  private AlbumsFragment target;

  @UiThread
  public AlbumsFragment_ViewBinding(AlbumsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with the quoted field name when an id is missing from the
    // layout or has the wrong type, so a layout change shows up here at bind time.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.albumGrid, "field 'recyclerView'", MyRecyclerView.class);
    target.emptyViewStub = Utils.findRequiredViewAsType(source, R.id.empty, "field 'emptyViewStub'", ViewStub.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", LinearLayout.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", SandwichNativeAdsView.class);
    target.promoBanner = Utils.findRequiredViewAsType(source, R.id.promo_banner, "field 'promoBanner'", CountDownBannerView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.gridSpacing = res.getDimensionPixelSize(R.dimen.album_spacing);
    target.gridColumns = res.getInteger(R.integer.album_cols);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumsFragment target = this.target;
    // The first unbind sets target to null, so any second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.emptyViewStub = null;
    target.rootView = null;
    target.adView = null;
    target.promoBanner = null;
  }
}
