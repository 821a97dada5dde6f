/*
 * Sets and clears CollageToolBar's annotated view fields, looking each one up by id inside the
 * given source view. The constructor fills all six fields, and unbind clears them; unbind can be
 * called only once.
 */
package com.peldatia.bandpix.features.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class CollageToolBar_ViewBinding implements Unbinder {
    private CollageToolBar target;

    public CollageToolBar_ViewBinding(CollageToolBar target, View source) {
        this.target = target;

        // findRequiredView throws if the id is missing from source, using the quoted field name in
        // its message; the AsType calls below also cast the view to the stated class.
        target.mTitle = Utils.findRequiredView(source, R.id.collage_tool_title, "field 'mTitle'");
        target.mTitleText = Utils.findRequiredViewAsType(source, R.id.collage_tool_title_text, "field 'mTitleText'", TextView.class);
        target.mTitleSpin = Utils.findRequiredViewAsType(source, R.id.collage_tool_title_spin, "field 'mTitleSpin'", ImageView.class);
        target.mCancel = Utils.findRequiredViewAsType(source, R.id.collage_tool_left, "field 'mCancel'", ImageView.class);
        target.mDone = Utils.findRequiredViewAsType(source, R.id.collage_tool_right, "field 'mDone'", ImageView.class);
        target.mDoneText = Utils.findRequiredViewAsType(source, R.id.collage_tool_right_text, "field 'mDoneText'", TextView.class);
    }

    @Override
    public void unbind() {
        CollageToolBar target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that this binding no longer refers to the toolbar.
        this.target = null;

        target.mTitle = null;
        target.mTitleText = null;
        target.mTitleSpin = null;
        target.mCancel = null;
        target.mDone = null;
        target.mDoneText = null;
    }
}
