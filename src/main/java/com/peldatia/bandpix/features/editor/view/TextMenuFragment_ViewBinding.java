/*
 * Fills TextMenuFragment's six view fields from views found by id under the given root. It wires
 * clicks on the typeface, color and align buttons to openFontPicker, toggleColor and toggleAlign
 * through ButterKnife's DebouncingOnClickListener. The three clickable views are kept so unbind
 * can detach their listeners. unbind nulls the fragment's fields and its own references, and it
 * may run only once.
 */
package com.peldatia.bandpix.features.editor.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.view.ColorPickerView;
import com.peldatia.bandpix.features.view.CustomEditText;
import com.peldatia.bandpix.features.view.ToggleImageView;

public class TextMenuFragment_ViewBinding implements Unbinder {
  private TextMenuFragment target;

  /**
   * Kept only so unbind can clear the click listener it set on this view.
   */
  private View typefaceView;

  private View colorView;

  private View alignView;

  public TextMenuFragment_ViewBinding(final TextMenuFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is absent or the view has the wrong type, so the layout
    // must contain every bound id.
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.editor_text_root, "field 'mRootView'", FrameLayout.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.editor_text_edittext, "field 'mEditText'", CustomEditText.class);
    // The view is looked up once and then cast, since it serves both as a field and as a click
    // target.
    view = Utils.findRequiredView(source, R.id.editor_text_menu_typeface, "field 'mTypefaceButton' and method 'openFontPicker'");
    target.mTypefaceButton = Utils.castView(view, R.id.editor_text_menu_typeface, "field 'mTypefaceButton'", ImageView.class);
    typefaceView = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession before calling
    // the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openFontPicker(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.editor_text_menu_color, "field 'mColorButton' and method 'toggleColor'");
    target.mColorButton = Utils.castView(view, R.id.editor_text_menu_color, "field 'mColorButton'", ImageView.class);
    colorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleColor(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.editor_text_menu_align, "field 'mAlignButton' and method 'toggleAlign'");
    target.mAlignButton = Utils.castView(view, R.id.editor_text_menu_align, "field 'mAlignButton'", ToggleImageView.class);
    alignView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleAlign(v);
      }
    });
    target.mColorPickerView = Utils.findRequiredViewAsType(source, R.id.editor_text_menu_colorpicker, "field 'mColorPickerView'", ColorPickerView.class);
  }

  @Override
  public void unbind() {
    TextMenuFragment target = this.target;
    // A second unbind throws rather than nulling fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mEditText = null;
    target.mTypefaceButton = null;
    target.mColorButton = null;
    target.mAlignButton = null;
    target.mColorPickerView = null;

    // Listeners are removed so these views stop calling into the fragment after unbinding.
    typefaceView.setOnClickListener(null);
    typefaceView = null;
    colorView.setOnClickListener(null);
    colorView = null;
    alignView.setOnClickListener(null);
    alignView = null;
  }
}
