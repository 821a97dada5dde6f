/*
 * Connects ShareActivity's six view fields to the views with matching ids inside a source view,
 * and clears them again. The constructor fills each field through Utils.findRequiredViewAsType,
 * which finds the view by id and casts it to the field's type. The quoted field name is used in
 * the error if the view is absent. It must run before the activity reads any of these fields.
 * unbind nulls the fields and drops the target, so a second unbind fails.
 */
package com.peldatia.bandpix.features.share;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BackNavigationToolBar;
import com.peldatia.bandpix.features.video.VideoGLSurfaceView;
import com.peldatia.bandpix.features.view.FragmentSwitcher;

public class ShareActivity_ViewBinding implements Unbinder {
  private ShareActivity target;

  public ShareActivity_ViewBinding(ShareActivity target, View source) {
    this.target = target;

    target.mImageView = Utils.findRequiredViewAsType(source, R.id.share_image, "field 'mImageView'", ImageView.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.share_video, "field 'mVideoView'", VideoGLSurfaceView.class);
    target.mTool = Utils.findRequiredViewAsType(source, R.id.share_toolbar, "field 'mTool'", BackNavigationToolBar.class);
    target.mMenu = Utils.findRequiredViewAsType(source, R.id.share_menu, "field 'mMenu'", FragmentSwitcher.class);
    target.mPlayButton = Utils.findRequiredViewAsType(source, R.id.share_play_btn, "field 'mPlayButton'", ImageView.class);
    target.mPauseButton = Utils.findRequiredViewAsType(source, R.id.share_pause_btn, "field 'mPauseButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    ShareActivity target = this.target;
    // The target is set to null on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImageView = null;
    target.mVideoView = null;
    target.mTool = null;
    target.mMenu = null;
    target.mPlayButton = null;
    target.mPauseButton = null;
  }
}
