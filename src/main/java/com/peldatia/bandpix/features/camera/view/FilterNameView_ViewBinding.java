/*
 * ButterKnife binding for FilterNameView. The constructor looks up the scroll view and the item
 * container by id in source and assigns them to the target's fields, failing if either view is
 * missing or has the wrong type. unbind clears both fields and the stored target.
 */
package com.peldatia.bandpix.features.camera.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.camera.view.base.HorizontalScrollNotifyView;

public class FilterNameView_ViewBinding implements Unbinder {
  private FilterNameView target;

  public FilterNameView_ViewBinding(FilterNameView target, View source) {
    this.target = target;

    target.mScrollViewFilterName = Utils.findRequiredViewAsType(source, R.id.scrollview_filter_name, "field 'mScrollViewFilterName'", HorizontalScrollNotifyView.class);
    target.mLayoutFilterName = Utils.findRequiredViewAsType(source, R.id.layout_filter_name, "field 'mLayoutFilterName'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    FilterNameView target = this.target;
    // A second call to unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollViewFilterName = null;
    target.mLayoutFilterName = null;
  }
}
