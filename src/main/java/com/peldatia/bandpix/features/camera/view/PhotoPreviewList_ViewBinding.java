/*
 * Binds the RecyclerView with id photo_preview_list into PhotoPreviewList.mRecyclerView, failing
 * with an exception if it is absent or of another type, and clears the field on unbind; unbinding
 * twice throws.
 */
package com.peldatia.bandpix.features.camera.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class PhotoPreviewList_ViewBinding implements Unbinder {
  private PhotoPreviewList target;

  public PhotoPreviewList_ViewBinding(PhotoPreviewList target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.photo_preview_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PhotoPreviewList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
