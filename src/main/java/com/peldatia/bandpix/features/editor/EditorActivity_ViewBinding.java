/*
 * Fills EditorActivity's view fields from a root view and clears them again on unbind. The
 * constructor looks up each field by resource id through ButterKnife's Utils helpers. unbind nulls
 * the same fields so the activity stops holding its views, and it can run only once per binding.
 */
package com.peldatia.bandpix.features.editor;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.EditorToolBar;
import com.peldatia.bandpix.features.editor.view.widget.ControlboxView;
import com.peldatia.bandpix.features.editor.view.widget.StageView;
import com.peldatia.bandpix.features.mosaic.MosaicView;
import com.peldatia.bandpix.features.video.VideoGLSurfaceView;
import com.peldatia.bandpix.features.view.FragmentSwitcher;

public class EditorActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets this to null, which is how a second unbind is
   * detected.
   */
  private EditorActivity target;

  /**
   * source must be a view whose tree contains every id below. The lookups run in order, and the
   * first missing or wrongly typed view ends construction with an exception, leaving the earlier
   * fields already set.
   */
  public EditorActivity_ViewBinding(EditorActivity target, View source) {
    this.target = target;

    target.mRootView = Utils.findRequiredViewAsType(source, R.id.editor_root, "field 'mRootView'", FrameLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.editor_toolbar, "field 'mToolbar'", EditorToolBar.class);
    target.mStageView = Utils.findRequiredViewAsType(source, R.id.editor_stage, "field 'mStageView'", StageView.class);
    target.mControlbox = Utils.findRequiredViewAsType(source, R.id.editor_controlbox, "field 'mControlbox'", ControlboxView.class);
    target.mMenubar = Utils.findRequiredViewAsType(source, R.id.editor_menubar, "field 'mMenubar'", FragmentSwitcher.class);
    target.mMosaicView = Utils.findRequiredViewAsType(source, R.id.editor_mosaic_view, "field 'mMosaicView'", MosaicView.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video_content_view, "field 'mVideoView'", VideoGLSurfaceView.class);
    // Bound through findRequiredView with no class argument, so any view type is accepted for this
    // id.
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_image, "field 'mEmptyView'");
    target.mSeekBarContainer = Utils.findRequiredViewAsType(source, R.id.seekbar_container, "field 'mSeekBarContainer'", FrameLayout.class);
    target.mVideoSeekBar = Utils.findRequiredViewAsType(source, R.id.edit_video_seek_bar, "field 'mVideoSeekBar'", SeekBar.class);
    target.mMainPlayBtn = Utils.findRequiredViewAsType(source, R.id.main_play_btn, "field 'mMainPlayBtn'", ImageView.class);
    target.mMainPauseBtn = Utils.findRequiredViewAsType(source, R.id.main_pause_btn, "field 'mMainPauseBtn'", ImageView.class);
    target.mMainVideoCurPosTv = Utils.findRequiredViewAsType(source, R.id.edit_video_current_position, "field 'mMainVideoCurPosTv'", TextView.class);
    target.mMainVideoDurationTv = Utils.findRequiredViewAsType(source, R.id.edit_video_duration, "field 'mMainVideoDurationTv'", TextView.class);
    target.mMainVideoTimeDivider = Utils.findRequiredViewAsType(source, R.id.edit_video_time_divider, "field 'mMainVideoTimeDivider'", ImageView.class);
  }

  @Override
  public void unbind() {
    EditorActivity target = this.target;
    // A second call fails here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the guard above also holds for the next call.
    this.target = null;

    // Each field set in the constructor is nulled here in the same order; a field added there
    // needs a matching line here.
    target.mRootView = null;
    target.mToolbar = null;
    target.mStageView = null;
    target.mControlbox = null;
    target.mMenubar = null;
    target.mMosaicView = null;
    target.mVideoView = null;
    target.mEmptyView = null;
    target.mSeekBarContainer = null;
    target.mVideoSeekBar = null;
    target.mMainPlayBtn = null;
    target.mMainPauseBtn = null;
    target.mMainVideoCurPosTv = null;
    target.mMainVideoDurationTv = null;
    target.mMainVideoTimeDivider = null;
  }
}
