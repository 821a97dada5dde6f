/*
 * Connects ShapeMenuFragment's eight annotated fields and its three tab click handlers to the
 * inflated layout. The three menu buttons are each found once, stored in the fragment and given a
 * debounced click listener. The two colour pickers, the width container, the seek bar and its
 * label are found by id and cast to their declared types. Every lookup is required, so the layout
 * must contain all eight ids with matching view classes. unbind nulls every field and detaches the
 * three listeners, and it may run only once, so fragment code must not touch these fields after
 * it.
 */
package com.peldatia.bandpix.features.editor.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.view.ColorPickerView;
import com.peldatia.bandpix.features.view.CustomSeekbar2;

public class ShapeMenuFragment_ViewBinding implements Unbinder {
  private ShapeMenuFragment target;

  private View fillColorButtonView;

  private View outlineColorButtonView;

  private View outlineWidthButtonView;

  public ShapeMenuFragment_ViewBinding(final ShapeMenuFragment target, View source) {
    this.target = target;

    View view;
    // The description string is what the failure reports if this id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.editor_shape_menu_fill_color, "field 'mFillColorButton' and method 'showFillColorPicker'");
    // castView checks that the found view is an ImageView and reports this field name if it is
    // not.
    target.mFillColorButton = Utils.castView(view, R.id.editor_shape_menu_fill_color, "field 'mFillColorButton'", ImageView.class);
    fillColorButtonView = view;
    // The debouncing listener drops rapid repeat clicks on the tab buttons.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The tab handlers take a plain View, so the clicked view is passed on without a cast.
        target.showFillColorPicker(clicked);
      }
    });
    // This picker has no click handler and is only stored in the fragment, as are the other
    // pickers, the width layout, the seek bar and the label.
    target.mFillColorPicker = Utils.findRequiredViewAsType(source, R.id.editor_shape_fill_colorpicker, "field 'mFillColorPicker'", ColorPickerView.class);
    view = Utils.findRequiredView(source, R.id.editor_shape_menu_outline_color, "field 'mOutlineColorButton' and method 'showOutlineColorPicker'");
    target.mOutlineColorButton = Utils.castView(view, R.id.editor_shape_menu_outline_color, "field 'mOutlineColorButton'", ImageView.class);
    outlineColorButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showOutlineColorPicker(clicked);
      }
    });
    target.mOutlineColorPicker = Utils.findRequiredViewAsType(source, R.id.editor_shape_outline_colorpicker, "field 'mOutlineColorPicker'", ColorPickerView.class);
    view = Utils.findRequiredView(source, R.id.editor_shape_menu_outline_width, "field 'mOutlineWidthButton' and method 'showOutlineWidthSeekbar'");
    target.mOutlineWidthButton = Utils.castView(view, R.id.editor_shape_menu_outline_width, "field 'mOutlineWidthButton'", ImageView.class);
    outlineWidthButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.showOutlineWidthSeekbar(clicked);
      }
    });
    target.mOutlineWidthLayout = Utils.findRequiredViewAsType(source, R.id.editor_shape_outline_width, "field 'mOutlineWidthLayout'", FrameLayout.class);
    // The seek bar must be the custom seek bar class, because the fragment attaches its own seek
    // listener type to it.
    target.mOutlineWidthSeekbar = Utils.findRequiredViewAsType(source, R.id.editor_shape_seekbar, "field 'mOutlineWidthSeekbar'", CustomSeekbar2.class);
    target.mOutlineWidthLabel = Utils.findRequiredViewAsType(source, R.id.editor_shape_seekbar_label, "field 'mOutlineWidthLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    ShapeMenuFragment target = this.target;
    // A second unbind throws here instead of failing later on the null view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are null, the fragment's update() skips the pickers and the seek bar, but the tab
    // handlers and listeners would fail if they ran.
    target.mFillColorButton = null;
    target.mFillColorPicker = null;
    target.mOutlineColorButton = null;
    target.mOutlineColorPicker = null;
    target.mOutlineWidthButton = null;
    target.mOutlineWidthLayout = null;
    target.mOutlineWidthSeekbar = null;
    target.mOutlineWidthLabel = null;

    // Each anonymous listener captures the fragment, so it is detached before the view reference
    // is cleared.
    fillColorButtonView.setOnClickListener(null);
    fillColorButtonView = null;
    outlineColorButtonView.setOnClickListener(null);
    outlineColorButtonView = null;
    outlineWidthButtonView.setOnClickListener(null);
    outlineWidthButtonView = null;
  }
}
