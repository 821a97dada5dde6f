/*
 * Connects MosaicFragment's annotated fields and click handlers to the views of its inflated
 * layout. The constructor finds the undo button, the stroke button and the progress label by id
 * and stores them in the fragment. It gives each button a debounced click listener that casts the
 * clicked view to ImageView before it calls the fragment method. unbind reverses this and may run
 * only once.
 */
package com.peldatia.bandpix.features.editor.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class MosaicFragment_ViewBinding implements Unbinder {
  private MosaicFragment target;

  private View undoView;

  private View strokeView;

  public MosaicFragment_ViewBinding(final MosaicFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with this description when the id is missing from the layout, so
    // every id here must exist in the fragment's layout.
    view = Utils.findRequiredView(source, R.id.edit_mosaic_undo, "field 'mUndo' and method 'undoMosaic'");
    target.mUndo = Utils.castView(view, R.id.edit_mosaic_undo, "field 'mUndo'", ImageView.class);
    undoView = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap sends a single undo
    // request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.undoMosaic(Utils.castParam(clicked, "doClick", 0, "undoMosaic", 0, ImageView.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_mosaic_stroke, "field 'mStroke' and method 'onMosaicStroke'");
    target.mStroke = Utils.castView(view, R.id.edit_mosaic_stroke, "field 'mStroke'", ImageView.class);
    strokeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMosaicStroke(Utils.castParam(clicked, "doClick", 0, "onMosaicStroke", 0, ImageView.class));
      }
    });
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.mosaic_seek_content, "field 'mProgress'", TextView.class);
  }

  @Override
  public void unbind() {
    MosaicFragment target = this.target;
    // A second unbind throws here instead of failing later on a null view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUndo = null;
    target.mStroke = null;
    target.mProgress = null;

    // The listeners capture the fragment, so clearing them lets the views stop holding a reference
    // to it.
    undoView.setOnClickListener(null);
    undoView = null;
    strokeView.setOnClickListener(null);
    strokeView = null;
  }
}
