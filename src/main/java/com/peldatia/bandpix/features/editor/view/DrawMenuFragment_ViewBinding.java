/*
 * Connects DrawMenuFragment to its inflated layout. The constructor finds each required view by
 * id, casts it into the fragment's bound fields, and sets click listeners on the four buttons that
 * forward to the fragment's handler methods. The four clickable views are also kept here so unbind
 * can detach their listeners later. unbind reverses the work by nulling the fragment's view fields
 * and clearing those listeners, and it can succeed only once per binding.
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
import com.peldatia.bandpix.features.view.CustomSeekBar;

public class DrawMenuFragment_ViewBinding implements Unbinder {
  private DrawMenuFragment target;

  private View colorButtonView;

  private View brushButtonView;

  private View eraseButtonView;

  private View undoButtonView;

  /**
   * Each lookup fails with an error if the id is absent from source or has the wrong type. The
   * error names the field, and the handler method when there is one.
   */
  public DrawMenuFragment_ViewBinding(final DrawMenuFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.editor_menu_draw_color, "field 'mColorButton' and method 'onColorButton'");
    target.mColorButton = Utils.castView(view, R.id.editor_menu_draw_color, "field 'mColorButton'", ImageView.class);
    colorButtonView = view;
    // The debouncing listener drops extra clicks arriving in quick succession before forwarding to
    // onColorButton; the other three buttons are wired the same way.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onColorButton(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.editor_menu_draw_brush, "field 'mBrushButton' and method 'onBrushButton'");
    target.mBrushButton = Utils.castView(view, R.id.editor_menu_draw_brush, "field 'mBrushButton'", ImageView.class);
    brushButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBrushButton(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.editor_menu_draw_erase, "field 'mEraseButton' and method 'onEraseButton'");
    target.mEraseButton = Utils.castView(view, R.id.editor_menu_draw_erase, "field 'mEraseButton'", ImageView.class);
    eraseButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEraseButton(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.editor_menu_draw_undo, "field 'mUndoButton' and method 'onUndo'");
    target.mUndoButton = Utils.castView(view, R.id.editor_menu_draw_undo, "field 'mUndoButton'", ImageView.class);
    undoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onUndo(clicked);
      }
    });
    // These views have no click handlers, so they are only found and type-checked.
    target.mColorPickerView = Utils.findRequiredViewAsType(source, R.id.editor_menu_draw_colorpicker, "field 'mColorPickerView'", ColorPickerView.class);
    target.mBrushSizeView = Utils.findRequiredViewAsType(source, R.id.editor_menu_draw_brushsize, "field 'mBrushSizeView'", FrameLayout.class);
    target.mBrushSizeSeekbar = Utils.findRequiredViewAsType(source, R.id.editor_menu_draw_brushsize_seekbar, "field 'mBrushSizeSeekbar'", CustomSeekBar.class);
    target.mBrushSizeValue = Utils.findRequiredViewAsType(source, R.id.editor_menu_draw_brushsize_value, "field 'mBrushSizeValue'", TextView.class);
    target.mEraseSizeView = Utils.findRequiredViewAsType(source, R.id.editor_menu_draw_erasesize, "field 'mEraseSizeView'", FrameLayout.class);
    target.mEraseSizeSeekbar = Utils.findRequiredViewAsType(source, R.id.editor_menu_draw_erasesize_seekbar, "field 'mEraseSizeSeekbar'", CustomSeekBar.class);
    target.mEraseSizeValue = Utils.findRequiredViewAsType(source, R.id.editor_menu_draw_erasesize_value, "field 'mEraseSizeValue'", TextView.class);
  }

  @Override
  public void unbind() {
    DrawMenuFragment target = this.target;
    // A second unbind fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // From here on the fragment's bound fields are null; setUndoEnabled is written to tolerate
    // that state.
    target.mColorButton = null;
    target.mBrushButton = null;
    target.mEraseButton = null;
    target.mUndoButton = null;
    target.mColorPickerView = null;
    target.mBrushSizeView = null;
    target.mBrushSizeSeekbar = null;
    target.mBrushSizeValue = null;
    target.mEraseSizeView = null;
    target.mEraseSizeSeekbar = null;
    target.mEraseSizeValue = null;

    // Listeners are removed from the kept views, so the views stop holding anonymous listeners
    // that reference the fragment.
    colorButtonView.setOnClickListener(null);
    colorButtonView = null;
    brushButtonView.setOnClickListener(null);
    brushButtonView = null;
    eraseButtonView.setOnClickListener(null);
    eraseButtonView = null;
    undoButtonView.setOnClickListener(null);
    undoButtonView = null;
  }
}
