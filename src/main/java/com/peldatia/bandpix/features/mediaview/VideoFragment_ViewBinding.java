/*
 * Finds each view the video page needs by id under the given root view and assigns it to
 * VideoFragment's fields. Utils fails if a view is missing or is not of the expected type. The
 * constructor must run after the layout exists and before the fragment uses its views. unbind
 * clears the same fields.
 */
package com.peldatia.bandpix.features.mediaview;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.video.VideoGLSurfaceView;

public class VideoFragment_ViewBinding implements Unbinder {
  private VideoFragment target;

  public VideoFragment_ViewBinding(VideoFragment target, View source) {
    this.target = target;

    // Typed lookups check the view class, while the plain lookups below accept any View.
    target.mContentFrame = Utils.findRequiredViewAsType(source, R.id.video_content_frame, "field 'mContentFrame'", FrameLayout.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_content_view, "field 'mVideoView'", VideoGLSurfaceView.class);
    target.mThumbnailView = Utils.findRequiredViewAsType(source, R.id.video_thumbnail, "field 'mThumbnailView'", ImageView.class);
    target.mPlayBtn = Utils.findRequiredView(source, R.id.video_play_btn, "field 'mPlayBtn'");
    target.mPauseBtn = Utils.findRequiredView(source, R.id.video_pause_btn, "field 'mPauseBtn'");
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_image, "field 'mEmptyView'");
  }

  @Override
  public void unbind() {
    VideoFragment target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, every view field of the fragment reads null.
    target.mContentFrame = null;
    target.mVideoView = null;
    target.mThumbnailView = null;
    target.mPlayBtn = null;
    target.mPauseBtn = null;
    target.mEmptyView = null;
  }
}
