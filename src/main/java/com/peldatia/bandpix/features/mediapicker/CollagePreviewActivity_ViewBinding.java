/*
 * Connects CollagePreviewActivity's annotated fields to views in its layout and wires its click
 * handlers, in the way ButterKnife bindings work. The constructor looks up each id in the source
 * view, casts it to the field's type, and sets debounced click listeners: three views call
 * onSelectMode and the clear button calls onClear. The clicked views are kept in their own fields
 * so that unbind can detach those listeners, after which it nulls every bound field on the
 * activity.
 */
package com.peldatia.bandpix.features.mediapicker;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.CollageToolBar;

public class CollagePreviewActivity_ViewBinding implements Unbinder {
  private CollagePreviewActivity target;

  private View selectView;

  private View spinView;

  private View selectedNumberView;

  private View clearView;

  /**
   * findRequiredView and findRequiredViewAsType throw if an id is missing or of the wrong type,
   * and the description string names the field or method in that error.
   */
  public CollagePreviewActivity_ViewBinding(CollagePreviewActivity target, View source) {
    this.target = target;

    View view;
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.collage_preview_scroll, "field 'mScrollView'", HorizontalScrollView.class);
    target.mPreview = Utils.findRequiredViewAsType(source, R.id.collage_preview, "field 'mPreview'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.collage_select, "field 'mSelectTextView' and method 'onSelectMode'");
    target.mSelectTextView = Utils.castView(view, R.id.collage_select, "field 'mSelectTextView'", TextView.class);
    selectView = view;
    // DebouncingOnClickListener ignores a click that comes too soon after one it has just handled,
    // so rapid taps call onSelectMode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.collage_preview_spin, "field 'mSpin' and method 'onSelectMode'");
    target.mSpin = Utils.castView(view, R.id.collage_preview_spin, "field 'mSpin'", ImageView.class);
    spinView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectMode();
      }
    });
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.previewtool, "field 'mToolbar'", CollageToolBar.class);
    view = Utils.findRequiredView(source, R.id.collage_sel_num, "field 'mSelectedNumber' and method 'onSelectMode'");
    target.mSelectedNumber = Utils.castView(view, R.id.collage_sel_num, "field 'mSelectedNumber'", TextView.class);
    selectedNumberView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectMode();
      }
    });
    target.mChoosePanel = Utils.findRequiredViewAsType(source, R.id.choose_panel, "field 'mChoosePanel'", RelativeLayout.class);
    target.mSelectPanel = Utils.findRequiredViewAsType(source, R.id.select_panel, "field 'mSelectPanel'", RelativeLayout.class);
    // The clear button has no field; it is looked up only to attach onClear.
    view = Utils.findRequiredView(source, R.id.collage_clear, "method 'onClear'");
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClear();
      }
    });
  }

  @Override
  public void unbind() {
    CollagePreviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind call throw instead of repeating the work.
    this.target = null;

    target.mScrollView = null;
    target.mPreview = null;
    target.mSelectTextView = null;
    target.mSpin = null;
    target.mToolbar = null;
    target.mSelectedNumber = null;
    target.mChoosePanel = null;
    target.mSelectPanel = null;

    selectView.setOnClickListener(null);
    selectView = null;
    spinView.setOnClickListener(null);
    spinView = null;
    selectedNumberView.setOnClickListener(null);
    selectedNumberView = null;
    clearView.setOnClickListener(null);
    clearView = null;
  }
}
