/*
 * Connects the fragment's two @BindView fields to the views with the matching ids in the inflated
 * layout, and clears them again on unbind.
 */
package com.peldatia.bandpix.features.mediapicker;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class MediaPickerFragment_ViewBinding implements Unbinder {
  private MediaPickerFragment target;

  public MediaPickerFragment_ViewBinding(MediaPickerFragment target, View source) {
    this.target = target;

    // Fails if the layout has no view with this id, or if the view has the wrong type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mNoItem = Utils.findRequiredViewAsType(source, R.id.imagepick_no_item, "field 'mNoItem'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MediaPickerFragment target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mNoItem = null;
  }
}
