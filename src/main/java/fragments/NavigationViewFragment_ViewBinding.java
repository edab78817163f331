/*
 * ButterKnife binding for NavigationViewFragment. The constructor looks up views under the given
 * root and assigns them to the fragment's fields, and unbind sets those fields to null again. The
 * optional lookups leave a field null when the layout lacks the id, while a missing nav_view
 * throws. unbind may run only once per binding.
 */
package fragments;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;
import com.obbemex.library.ui.MyTextSwitcher;
import com.obbemex.photoLocker.R;

/**
 * Wires the fields declared by annotations on NavigationViewFragment. The promo views are
 * optional, the navigation view is required.
 */
public class NavigationViewFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; its being null marks a binding that was already released.
   */
  private NavigationViewFragment target;

  @UiThread
  public NavigationViewFragment_ViewBinding(NavigationViewFragment target, View source) {
    this.target = target;

    target.promoPanel = Utils.findOptionalViewAsType(source, R.id.promo_panel, "field 'promoPanel'", FrameLayout.class);
    target.promoTextSwitcher = Utils.findOptionalViewAsType(source, R.id.upgrade, "field 'promoTextSwitcher'", MyTextSwitcher.class);
    target.navView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navView'", NavigationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NavigationViewFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.promoPanel = null;
    target.promoTextSwitcher = null;
    target.navView = null;
  }
}
