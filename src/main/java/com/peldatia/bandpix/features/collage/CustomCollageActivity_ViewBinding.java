/*
 * Binds CustomCollageActivity's grid and toolbar fields by id from a source view, and clears them
 * on unbind. A missing id or a wrong view type throws during construction.
 */
package com.peldatia.bandpix.features.collage;

import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BackNavigationToolBar;

public class CustomCollageActivity_ViewBinding implements Unbinder {
    private CustomCollageActivity activity;

    public CustomCollageActivity_ViewBinding(CustomCollageActivity activity, View source) {
        this.activity = activity;

        activity.mGridView = Utils.findRequiredViewAsType(source, R.id.custom_collage_grid, "field 'mGridView'", GridView.class);
        activity.mTool = Utils.findRequiredViewAsType(source, R.id.custom_collage_tool, "field 'mTool'", BackNavigationToolBar.class);
    }

    @Override
    public void unbind() {
        CustomCollageActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulled before the fields are cleared, so a repeated unbind hits the already-cleared
        // check and throws.
        this.activity = null;

        activity.mGridView = null;
        activity.mTool = null;
    }
}
