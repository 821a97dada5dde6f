/*
 * Connects SelectedImageFragment's recycler view field to the view with that id in the inflated
 * layout, and clears the field again on unbind.
 */
package com.peldatia.bandpix.features.mediapicker;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class SelectedImageFragment_ViewBinding implements Unbinder {
  private SelectedImageFragment target;

  public SelectedImageFragment_ViewBinding(SelectedImageFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SelectedImageFragment target = this.target;
    // A second unbind throws instead of clearing the field again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
