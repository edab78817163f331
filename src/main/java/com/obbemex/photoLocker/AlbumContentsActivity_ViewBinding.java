/*
 * Binds four image buttons and a bottom panel of an AlbumContentsActivity to views found under a
 * root view, and sends clicks on each button to the activity's single onClick through debouncing
 * listeners. The constructor fills the activity's fields and keeps its own reference to each
 * clickable view, and unbind later uses those references to clear the fields and listeners. unbind
 * may run only once per binding, because it nulls the target and a second call throws.
 */
package com.obbemex.photoLocker;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AlbumContentsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private AlbumContentsActivity target;

  /**
   * Kept only so unbind can detach the click listener; the same holds for the three view fields
   * below.
   */
  private View unhideView;

  private View deleteView;

  private View moveView;

  private View selectAllView;

  @UiThread
  public AlbumContentsActivity_ViewBinding(AlbumContentsActivity target) {
    // The decor view is the window's root, so each id is searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlbumContentsActivity_ViewBinding(final AlbumContentsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent, and the description names the field and method
    // for that error.
    view = Utils.findRequiredView(source, R.id.unhide, "field 'unhide' and method 'onClick'");
    target.unhide = Utils.castView(view, R.id.unhide, "field 'unhide'", ImageButton.class);
    unhideView = view;
    // All four buttons share target.onClick, which tells them apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "field 'delete' and method 'onClick'");
    target.delete = Utils.castView(view, R.id.delete, "field 'delete'", ImageButton.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.move, "field 'move' and method 'onClick'");
    target.move = Utils.castView(view, R.id.move, "field 'move'", ImageButton.class);
    moveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.selectAll, "field 'selectAll' and method 'onClick'");
    target.selectAll = Utils.castView(view, R.id.selectAll, "field 'selectAll'", ImageButton.class);
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // No listener is set here, so no view reference is kept for the panel.
    target.bottomPanel2 = Utils.findRequiredViewAsType(source, R.id.bottomPanel2, "field 'bottomPanel2'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumContentsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.unhide = null;
    target.delete = null;
    target.move = null;
    target.selectAll = null;
    target.bottomPanel2 = null;

    // Each anonymous listener captures the activity, so clearing it drops the view's hold on that
    // activity.
    unhideView.setOnClickListener(null);
    unhideView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    moveView.setOnClickListener(null);
    moveView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
  }
}
