/*
 * ButterKnife binding that assigns the fragment's viewport and GPU image view from the inflated
 * layout by id, failing fast through findRequiredView when a view is missing. unbind clears both
 * fields again.
 */
package com.peldatia.bandpix.features.editor.view.renderer;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class EditorImageFragment_ViewBinding implements Unbinder {
  private EditorImageFragment target;

  @UiThread
  public EditorImageFragment_ViewBinding(EditorImageFragment target, View source) {
    this.target = target;

    target.mViewport = Utils.findRequiredView(source, R.id.editor_image_frame, "field 'mViewport'");
    target.mGPUImageView = Utils.findRequiredViewAsType(source, R.id.gpu_image_view, "field 'mGPUImageView'", GPUImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditorImageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first is what makes a second unbind throw.
    this.target = null;

    target.mViewport = null;
    target.mGPUImageView = null;
  }
}
