/*
 * Finds the track, progress and thumb ImageViews by id in source and assigns them to the matching
 * CustomSeekbar2 fields. unbind sets those fields to null and forgets the target, so a second
 * unbind throws IllegalStateException.
 */
package com.peldatia.bandpix.features.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class CustomSeekbar2_ViewBinding implements Unbinder {
  private CustomSeekbar2 target;

  public CustomSeekbar2_ViewBinding(CustomSeekbar2 target, View source) {
    this.target = target;

    // The required-view lookup throws if a view with this id is missing or is not an ImageView.
    target.mTrackView = Utils.findRequiredViewAsType(source, R.id.custom_seekbar_track, "field 'mTrackView'", ImageView.class);
    target.mProgressView = Utils.findRequiredViewAsType(source, R.id.custom_seekbar_progress, "field 'mProgressView'", ImageView.class);
    target.mThumbView = Utils.findRequiredViewAsType(source, R.id.custom_seekbar_thumb, "field 'mThumbView'", ImageView.class);
  }

  @Override
  public void unbind() {
    CustomSeekbar2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTrackView = null;
    target.mProgressView = null;
    target.mThumbView = null;
  }
}
