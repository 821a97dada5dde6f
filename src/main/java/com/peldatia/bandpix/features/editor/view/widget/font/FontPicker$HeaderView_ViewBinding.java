/*
 * Binds the single name TextView of a FontPicker.HeaderView by id, failing at construction if the
 * layout lacks it or it is not a TextView. unbind clears the field and throws if called a second
 * time.
 */
package com.peldatia.bandpix.features.editor.view.widget.font;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class FontPicker$HeaderView_ViewBinding implements Unbinder {
  private FontPicker.HeaderView target;

  public FontPicker$HeaderView_ViewBinding(FontPicker.HeaderView target, View source) {
    this.target = target;

    target.mNameView = Utils.findRequiredViewAsType(source, R.id.layout_fontpicker_header_name, "field 'mNameView'", TextView.class);
  }

  @Override
  public void unbind() {
    FontPicker.HeaderView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameView = null;
  }
}
