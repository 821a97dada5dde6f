/*
 * Wires RotateFragment's four rotate, flip and mirror buttons to its single onRotateButton
 * handler. Unlike the other panels, no view is stored in the fragment. Each button only gets a
 * debounced click listener that casts the clicked view to TextView, so each of the four must be a
 * TextView or the cast fails on click. The views are kept in this binding only so that unbind can
 * detach their listeners. unbind may run only once.
 */
package com.peldatia.bandpix.features.editor.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class RotateFragment_ViewBinding implements Unbinder {
  private RotateFragment target;

  private View rotateLeftView;

  private View rotateRightView;

  private View rotateFlipView;

  private View rotateMirrorView;

  public RotateFragment_ViewBinding(final RotateFragment target, View source) {
    this.target = target;

    View view;
    // The lookup fails with this description if the layout has no such id, so all four buttons are
    // required.
    view = Utils.findRequiredView(source, R.id.edit_rotate_left, "method 'onRotateButton'");
    rotateLeftView = view;
    // The debouncing listener drops rapid repeat clicks, so one quick double tap rotates only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // The same handler serves all four buttons, and the clicked view itself tells the listener
        // which action was asked for.
        target.onRotateButton(Utils.castParam(clicked, "doClick", 0, "onRotateButton", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_rotate_right, "method 'onRotateButton'");
    rotateRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRotateButton(Utils.castParam(clicked, "doClick", 0, "onRotateButton", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_rotate_flip, "method 'onRotateButton'");
    rotateFlipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRotateButton(Utils.castParam(clicked, "doClick", 0, "onRotateButton", 0, TextView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_rotate_mirror, "method 'onRotateButton'");
    rotateMirrorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRotateButton(Utils.castParam(clicked, "doClick", 0, "onRotateButton", 0, TextView.class));
      }
    });
  }

  @Override
  public void unbind() {
    RotateFragment target = this.target;
    // A second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The anonymous listeners capture the fragment, so each one is removed before the view
    // reference is dropped.
    rotateLeftView.setOnClickListener(null);
    rotateLeftView = null;
    rotateRightView.setOnClickListener(null);
    rotateRightView = null;
    rotateFlipView.setOnClickListener(null);
    rotateFlipView = null;
    rotateMirrorView.setOnClickListener(null);
    rotateMirrorView = null;
  }
}
