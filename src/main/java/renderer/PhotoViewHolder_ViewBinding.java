/*
 * Binds a PhotoViewHolder's image and check views from the given root and sets them back to null
 * on unbind.
 */
package renderer;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.karumi.dexter.R;

import ui.SquareImageView;

public class PhotoViewHolder_ViewBinding implements Unbinder {
  private PhotoViewHolder target;

  @UiThread
  public PhotoViewHolder_ViewBinding(PhotoViewHolder target, View source) {
    this.target = target;

    target.iv = Utils.findRequiredViewAsType(source, R.id.image, "field 'iv'", SquareImageView.class);
    target.chkImage = Utils.findRequiredViewAsType(source, com.obbemex.photoLocker.R.id.check, "field 'chkImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first makes a second unbind throw IllegalStateException; both constructor
    // lookups throw if the id is missing or the view has the wrong type.
    PhotoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iv = null;
    target.chkImage = null;
  }
}
