/*
 * Binds the name and sample TextViews and the checkbox ImageView of a FontPicker.ItemView by id
 * under the given view, so the ItemView setters can use them after ButterKnife.bind. Every lookup
 * is required and typed, so a missing or mistyped view fails in the constructor. unbind nulls all
 * three fields and succeeds only once.
 */
package com.peldatia.bandpix.features.editor.view.widget.font;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class FontPicker$ItemView_ViewBinding implements Unbinder {
  private FontPicker.ItemView target;

  public FontPicker$ItemView_ViewBinding(FontPicker.ItemView target, View source) {
    this.target = target;

    target.mNameView = Utils.findRequiredViewAsType(source, R.id.layout_fontpicker_Item_name, "field 'mNameView'", TextView.class);
    target.mSampleView = Utils.findRequiredViewAsType(source, R.id.layout_fontpicker_Item_sample, "field 'mSampleView'", TextView.class);
    target.mCheckboxView = Utils.findRequiredViewAsType(source, R.id.layout_fontpicker_Item_checkbox, "field 'mCheckboxView'", ImageView.class);
  }

  @Override
  public void unbind() {
    FontPicker.ItemView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameView = null;
    target.mSampleView = null;
    target.mCheckboxView = null;
  }
}
