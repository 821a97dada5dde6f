/*
 * Binds the SeekBar and the two TextViews of CollageProgressFragment by id from the source view.
 * Binding fails with the field name if a view is missing or has another type. unbind nulls the
 * fields again and throws if it is called twice.
 */
package com.peldatia.bandpix.features.collage;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class CollageProgressFragment_ViewBinding implements Unbinder {
  private CollageProgressFragment target;

  @UiThread
  public CollageProgressFragment_ViewBinding(CollageProgressFragment target, View source) {
    this.target = target;

    // No listeners are attached here; the fragment's onCreateView registers itself on this
    // SeekBar.
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.collage_seek, "field 'mSeekBar'", SeekBar.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.seekbar_title, "field 'mTitle'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.seekbar_content, "field 'mContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollageProgressFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSeekBar = null;
    target.mTitle = null;
    target.mContent = null;
  }
}
