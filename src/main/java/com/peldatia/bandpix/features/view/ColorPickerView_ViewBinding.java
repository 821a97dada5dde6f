/*
 * Binds ColorPickerView's chip container: the constructor finds the LinearLayout with id
 * colorpicker_linear_layout in source and stores it in target.mLayout, and unbind clears that
 * field again.
 */
package com.peldatia.bandpix.features.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class ColorPickerView_ViewBinding implements Unbinder {
  private ColorPickerView target;

  public ColorPickerView_ViewBinding(ColorPickerView target, View source) {
    this.target = target;

    target.mLayout = Utils.findRequiredViewAsType(source, R.id.colorpicker_linear_layout, "field 'mLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ColorPickerView target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
  }
}
