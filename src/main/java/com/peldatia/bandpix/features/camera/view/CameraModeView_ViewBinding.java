/*
 * ButterKnife binding for CameraModeView. The constructor looks up the scroll view and the label
 * container by id in source and assigns them to the target's fields, failing if either view is
 * missing or has the wrong type. unbind clears both fields and the stored target.
 */
package com.peldatia.bandpix.features.camera.view;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.camera.view.base.HorizontalScrollNotifyView;

public class CameraModeView_ViewBinding implements Unbinder {
  private CameraModeView target;

  public CameraModeView_ViewBinding(CameraModeView target, View source) {
    this.target = target;

    target.mScrollViewCameraMode = Utils.findRequiredViewAsType(source, R.id.scrollview_camera_mode, "field 'mScrollViewCameraMode'", HorizontalScrollNotifyView.class);
    target.mLayoutCameraMode = Utils.findRequiredViewAsType(source, R.id.layout_camera_mode, "field 'mLayoutCameraMode'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CameraModeView target = this.target;
    // A second call to unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollViewCameraMode = null;
    target.mLayoutCameraMode = null;
  }
}
