/*
 * Binds FilterFragment's three view fields from the inflated layout and clears them again on
 * unbind.
 */
package com.peldatia.bandpix.features.editor.view;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class FilterFragment_ViewBinding implements Unbinder {
  private FilterFragment target;

  public FilterFragment_ViewBinding(FilterFragment target, View source) {
    this.target = target;

    // Each lookup requires the view to exist with the given id and type, so a layout without one
    // of these ids fails here instead of leaving the field null.
    target.mFilterContainer = Utils.findRequiredViewAsType(source, R.id.filter_container, "field 'mFilterContainer'", LinearLayout.class);
    target.mHorizontalScrollView = Utils.findRequiredViewAsType(source, R.id.tools, "field 'mHorizontalScrollView'", HorizontalScrollView.class);
    target.mFilterNameView = Utils.findRequiredViewAsType(source, R.id.txtv_filter_name_stage, "field 'mFilterNameView'", TextView.class);
  }

  @Override
  public void unbind() {
    FilterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind call reaches the
    // IllegalStateException above.
    this.target = null;

    target.mFilterContainer = null;
    target.mHorizontalScrollView = null;
    target.mFilterNameView = null;
  }
}
