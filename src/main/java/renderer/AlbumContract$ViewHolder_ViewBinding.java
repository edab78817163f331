/*
 * Binds an AlbumContract.ViewHolder's view fields to child views of the given root and clears them
 * again on unbind.
 */
package renderer;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obbemex.photoLocker.R;

import ui.SquareImageView;

public class AlbumContract$ViewHolder_ViewBinding implements Unbinder {
  private AlbumContract.ViewHolder target;

  /**
   * Each lookup throws an exception naming the field when the id is missing or the view has
   * another type, so the cell layout must contain all six views.
   */
  @UiThread
  public AlbumContract$ViewHolder_ViewBinding(AlbumContract.ViewHolder target, View source) {
    this.target = target;

    target.album = Utils.findRequiredViewAsType(source, R.id.r2, "field 'album'", SquareImageView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.albumName, "field 'text'", TextView.class);
    target.subText = Utils.findRequiredViewAsType(source, R.id.albumCount, "field 'subText'", TextView.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", LinearLayout.class);
    target.ivOverFlow = Utils.findRequiredViewAsType(source, R.id.button_popup, "field 'ivOverFlow'", ImageButton.class);
    target.container = Utils.findRequiredViewAsType(source, com.karumi.dexter.R.id.container, "field 'container'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Target is cleared before the fields, so a second unbind throws IllegalStateException; after
    // unbind all six view fields of the holder are null.
    AlbumContract.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.album = null;
    target.text = null;
    target.subText = null;
    target.background = null;
    target.ivOverFlow = null;
    target.container = null;
  }
}
