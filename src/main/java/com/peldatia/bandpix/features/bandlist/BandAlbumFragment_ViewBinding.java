/*
 * Connects BandAlbumFragment's three annotated view fields to views found by id in the given root,
 * and clears them again on unbind. findRequiredViewAsType fails if a view is missing or has a
 * different type. unbind may run only once, and a second call throws.
 */
package com.peldatia.bandpix.features.bandlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class BandAlbumFragment_ViewBinding implements Unbinder {
  private BandAlbumFragment target;

  public BandAlbumFragment_ViewBinding(BandAlbumFragment target, View source) {
    this.target = target;

    target.mBandCover = Utils.findRequiredViewAsType(source, R.id.band_fragment_cover, "field 'mBandCover'", ImageView.class);
    target.mBandNameView = Utils.findRequiredViewAsType(source, R.id.band_fragment_band_name, "field 'mBandNameView'", TextView.class);
    target.mAlbumNameView = Utils.findRequiredViewAsType(source, R.id.band_fragment_album_name, "field 'mAlbumNameView'", TextView.class);
  }

  @Override
  public void unbind() {
    BandAlbumFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a repeated unbind fail the null check above.
    this.target = null;

    target.mBandCover = null;
    target.mBandNameView = null;
    target.mAlbumNameView = null;
  }
}
