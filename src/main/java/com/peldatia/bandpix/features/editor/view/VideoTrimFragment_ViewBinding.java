package com.peldatia.bandpix.features.editor.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.video.trim.VideoRangeEditor;

/**
 * Assigns the trim play and pause buttons and the range editor, found by id under the given root,
 * to VideoTrimFragment's fields. Each lookup throws if its view is missing or has the wrong type.
 * unbind nulls the fields and may run only once, throwing IllegalStateException on a second call.
 */
public class VideoTrimFragment_ViewBinding implements Unbinder {
  private VideoTrimFragment target;

  public VideoTrimFragment_ViewBinding(VideoTrimFragment target, View source) {
    this.target = target;

    target.mTrimPlayBtn = Utils.findRequiredView(source, R.id.trim_play_btn, "field 'mTrimPlayBtn'");
    target.mTrimPauseBtn = Utils.findRequiredView(source, R.id.trim_pause_btn, "field 'mTrimPauseBtn'");
    target.mVideoRangeEditor = Utils.findRequiredViewAsType(source, R.id.video_range_editor, "field 'mVideoRangeEditor'", VideoRangeEditor.class);
  }

  @Override
  public void unbind() {
    VideoTrimFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTrimPlayBtn = null;
    target.mTrimPauseBtn = null;
    target.mVideoRangeEditor = null;
  }
}
