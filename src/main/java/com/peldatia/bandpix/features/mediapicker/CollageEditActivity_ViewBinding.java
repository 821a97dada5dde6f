/*
 * Finds the activity's container, toolbar and sub-menu pager by id in the given root view and
 * assigns them to its fields; unbind clears them, and calling unbind a second time throws
 * IllegalStateException.
 */
package com.peldatia.bandpix.features.mediapicker;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.EditorToolBar;
import com.peldatia.bandpix.features.view.FragmentSwitcher;

public class CollageEditActivity_ViewBinding implements Unbinder {
  private CollageEditActivity target;

  public CollageEditActivity_ViewBinding(CollageEditActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type.
    target.mCollage = Utils.findRequiredViewAsType(source, R.id.collage, "field 'mCollage'", LinearLayout.class);
    target.mTool = Utils.findRequiredViewAsType(source, R.id.collagetool, "field 'mTool'", EditorToolBar.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.collage_sub_menu, "field 'mPager'", FragmentSwitcher.class);
  }

  @Override
  public void unbind() {
    CollageEditActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a repeated unbind hits the null check above.
    this.target = null;

    target.mCollage = null;
    target.mTool = null;
    target.mPager = null;
  }
}
