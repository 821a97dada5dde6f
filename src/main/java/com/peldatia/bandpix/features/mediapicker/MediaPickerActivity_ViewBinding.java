/*
 * Fills MediaPickerActivity's four @BindView fields with views looked up by id in the given source
 * view, and unbind nulls them again.
 */
package com.peldatia.bandpix.features.mediapicker;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.CollageToolBar;

public class MediaPickerActivity_ViewBinding implements Unbinder {
  private MediaPickerActivity target;

  /**
   * A required view missing from the source fails here, naming the field in the message.
   */
  public MediaPickerActivity_ViewBinding(MediaPickerActivity target, View source) {
    this.target = target;

    target.mTool = Utils.findRequiredViewAsType(source, R.id.imagepick_tool, "field 'mTool'", CollageToolBar.class);
    target.mBottomToolBar = Utils.findRequiredView(source, R.id.bottom_toolbar, "field 'mBottomToolBar'");
    target.mMultiDeleteButton = Utils.findRequiredView(source, R.id.btn_delete, "field 'mMultiDeleteButton'");
    target.mMultiUploadButton = Utils.findRequiredView(source, R.id.btn_album, "field 'mMultiUploadButton'");
  }

  @Override
  public void unbind() {
    MediaPickerActivity target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTool = null;
    target.mBottomToolBar = null;
    target.mMultiDeleteButton = null;
    target.mMultiUploadButton = null;
  }
}
