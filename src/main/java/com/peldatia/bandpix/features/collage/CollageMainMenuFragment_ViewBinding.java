/*
 * Connects CollageMainMenuFragment to its inflated layout. The constructor looks up the four
 * border buttons in the source view, stores them in the fragment's ImageView fields, and attaches
 * debouncing click listeners that call the matching handler. Each button is also kept in a field
 * here so that unbind can detach its listener later. unbind clears the fragment's fields and
 * listeners, and it can succeed only once per binding.
 */
package com.peldatia.bandpix.features.collage;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class CollageMainMenuFragment_ViewBinding implements Unbinder {
  private CollageMainMenuFragment target;

  /**
   * These fields keep the clicked views so that unbind can still remove their listeners after the
   * fragment's own fields are nulled.
   */
  private View view2131230846;

  private View view2131230849;

  private View view2131230848;

  private View view2131230847;

  @UiThread
  public CollageMainMenuFragment_ViewBinding(final CollageMainMenuFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the id is missing from the layout.
    // castView then checks that the view is an ImageView before the assignment.
    view = Utils.findRequiredView(source, R.id.collage_border_color, "field 'mColor' and method 'onColor'");
    target.mColor = Utils.castView(view, R.id.collage_border_color, "field 'mColor'", ImageView.class);
    view2131230846 = view;
    // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself, so a burst
    // of taps does not call onColor repeatedly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onColor();
      }
    });
    // The thickness, roundness and frame buttons follow the same pattern, each bound to its own
    // handler.
    view = Utils.findRequiredView(source, R.id.collage_border_thick, "field 'mThick' and method 'onThickness'");
    target.mThick = Utils.castView(view, R.id.collage_border_thick, "field 'mThick'", ImageView.class);
    view2131230849 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThickness();
      }
    });
    view = Utils.findRequiredView(source, R.id.collage_border_round, "field 'mRound' and method 'onRound'");
    target.mRound = Utils.castView(view, R.id.collage_border_round, "field 'mRound'", ImageView.class);
    view2131230848 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRound();
      }
    });
    view = Utils.findRequiredView(source, R.id.collage_border_frame, "field 'mFrame' and method 'onFrame'");
    target.mFrame = Utils.castView(view, R.id.collage_border_frame, "field 'mFrame'", ImageView.class);
    view2131230847 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFrame();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Nulling target first makes a second unbind call throw instead of touching an already
    // released fragment.
    CollageMainMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mColor = null;
    target.mThick = null;
    target.mRound = null;
    target.mFrame = null;

    // The anonymous listeners capture target. Clearing them stops the views from keeping the
    // fragment reachable.
    view2131230846.setOnClickListener(null);
    view2131230846 = null;
    view2131230849.setOnClickListener(null);
    view2131230849 = null;
    view2131230848.setOnClickListener(null);
    view2131230848 = null;
    view2131230847.setOnClickListener(null);
    view2131230847 = null;
  }
}
