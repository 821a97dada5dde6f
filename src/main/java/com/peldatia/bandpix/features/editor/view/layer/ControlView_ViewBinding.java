/*
 * Binds and releases the five ImageView fields of one ControlView. The constructor looks each ID
 * up under the given root view and stores the result on the target, and unbind clears them again.
 */
package com.peldatia.bandpix.features.editor.view.layer;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class ControlView_ViewBinding implements Unbinder {

    private ControlView controlView;

    /**
     * Utils.findRequiredViewAsType throws if an ID is missing under view or has another type, so
     * construction fails unless the layout holds all five.
     */
    public ControlView_ViewBinding(ControlView controlView, View view) {
        this.controlView = controlView;
        controlView.mControlBox = Utils.findRequiredViewAsType(view, R.id.editor_layer_border, "field 'mControlBox'", ImageView.class);
        controlView.mDeleteButton = Utils.findRequiredViewAsType(view, R.id.editor_layer_delete, "field 'mDeleteButton'", ImageView.class);
        controlView.mTransformButton = Utils.findRequiredViewAsType(view, R.id.editor_layer_transform, "field 'mTransformButton'", ImageView.class);
        controlView.mWidthButton = Utils.findRequiredViewAsType(view, R.id.editor_layer_resizew, "field 'mWidthButton'", ImageView.class);
        controlView.mHeightButton = Utils.findRequiredViewAsType(view, R.id.editor_layer_resizeh, "field 'mHeightButton'", ImageView.class);
    }

    @Override
    public void unbind() {
        ControlView controlView = this.controlView;
        // A second unbind throws, because the first one nulls the stored target before clearing
        // the fields.
        if (controlView == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.controlView = null;

        controlView.mControlBox = null;
        controlView.mDeleteButton = null;
        controlView.mTransformButton = null;
        controlView.mWidthButton = null;
        controlView.mHeightButton = null;
    }
}
