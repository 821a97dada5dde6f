/*
 * Wires the six ImageView fields of a ControlboxView to the views with matching ids under a source
 * view, and clears them again on unbind. Each lookup uses ButterKnife's required, typed helper, so
 * a missing id or a view of another type fails in the constructor instead of leaving a null field.
 * unbind works once; a second call finds target already null and throws IllegalStateException.
 */
package com.peldatia.bandpix.features.editor.view.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class ControlboxView_ViewBinding implements Unbinder {
  private ControlboxView target;

  public ControlboxView_ViewBinding(ControlboxView target, View source) {
    this.target = target;

    target.mControlBox = Utils.findRequiredViewAsType(source, R.id.editor_control_box, "field 'mControlBox'", ImageView.class);
    target.mDeleteButton = Utils.findRequiredViewAsType(source, R.id.editor_control_delete, "field 'mDeleteButton'", ImageView.class);
    target.mTransformButton = Utils.findRequiredViewAsType(source, R.id.editor_control_transform, "field 'mTransformButton'", ImageView.class);
    target.mEditButton = Utils.findRequiredViewAsType(source, R.id.editor_control_edit, "field 'mEditButton'", ImageView.class);
    target.mWidthButton = Utils.findRequiredViewAsType(source, R.id.editor_control_width, "field 'mWidthButton'", ImageView.class);
    target.mHeightButton = Utils.findRequiredViewAsType(source, R.id.editor_control_height, "field 'mHeightButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    ControlboxView target = this.target;
    // Clearing target right after this check is what lets a repeated unbind be detected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mControlBox = null;
    target.mDeleteButton = null;
    target.mTransformButton = null;
    target.mEditButton = null;
    target.mWidthButton = null;
    target.mHeightButton = null;
  }
}
