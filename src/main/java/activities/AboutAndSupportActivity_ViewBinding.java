package activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obbemex.library.widgets.RobotoTextView;
import com.obbemex.photoLocker.R;

/**
 * Wires the fields and click handlers declared by annotations on AboutAndSupportActivity. The
 * three click views are kept so unbind can detach their listeners.
 */
public class AboutAndSupportActivity_ViewBinding implements Unbinder {
  private AboutAndSupportActivity target;

  private View view7f0901f0;

  private View view7f0900f1;

  private View view7f0901ec;

  @UiThread
  public AboutAndSupportActivity_ViewBinding(AboutAndSupportActivity target) {
    // Searches the whole window, so it must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutAndSupportActivity_ViewBinding(final AboutAndSupportActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the id is missing or has another type. The string names the
    // field in that error.
    target.versionText = Utils.findRequiredViewAsType(source, R.id.version, "field 'versionText'", RobotoTextView.class);
    target.companyUrl = Utils.findRequiredViewAsType(source, R.id.company_url, "field 'companyUrl'", RobotoTextView.class);
    view = Utils.findRequiredView(source, R.id.share_app, "method 'onClick'");
    view7f0901f0 = view;
    // DebouncingOnClickListener suppresses repeated clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.faq, "method 'onClick'");
    view7f0900f1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.send_feedback, "method 'onClick'");
    view7f0901ec = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutAndSupportActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.versionText = null;
    target.companyUrl = null;

    view7f0901f0.setOnClickListener(null);
    view7f0901f0 = null;
    view7f0900f1.setOnClickListener(null);
    view7f0900f1 = null;
    view7f0901ec.setOnClickListener(null);
    view7f0901ec = null;
  }
}
