/*
 * Butter Knife binding for EditorGifFragment: the constructor looks up the viewport and the
 * GPUImageView by id in the inflated view and assigns them to the fragment's fields, failing if
 * either is missing or of the wrong type, and unbind clears both fields.
 */
package com.peldatia.bandpix.features.editor.view.renderer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class EditorGifFragment_ViewBinding implements Unbinder {
  private EditorGifFragment target;

  public EditorGifFragment_ViewBinding(EditorGifFragment target, View source) {
    this.target = target;

    target.mViewport = Utils.findRequiredView(source, R.id.editor_image_frame, "field 'mViewport'");
    target.mGPUImageView = Utils.findRequiredViewAsType(source, R.id.gpu_image_view, "field 'mGPUImageView'", GPUImageView.class);
  }

  @Override
  public void unbind() {
    EditorGifFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewport = null;
    target.mGPUImageView = null;
  }
}
