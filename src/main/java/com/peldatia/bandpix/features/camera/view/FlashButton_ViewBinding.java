/*
 * Connects a FlashButton's clicks to its switchFlashModes method through a listener that debounces
 * rapid repeated taps, and removes that listener on unbind.
 */
package com.peldatia.bandpix.features.camera.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

public class FlashButton_ViewBinding implements Unbinder {
  private FlashButton target;

  private View clickView;

  public FlashButton_ViewBinding(final FlashButton target, View source) {
    this.target = target;

    clickView = source;
    source.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.switchFlashModes();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    clickView.setOnClickListener(null);
    clickView = null;
  }
}
