/*
 * FrameLayout whose five ImageView fields are filled by ButterKnife from layout IDs;
 * ControlView_ViewBinding assigns them from a root view and its unbind nulls them again, so they
 * are null before binding and after unbinding.
 */
package com.peldatia.bandpix.features.editor.view.layer;

import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;

import com.peldatia.bandpix.R;

public class ControlView extends FrameLayout {

    @BindView(R.id.editor_layer_border)
    ImageView mControlBox;

    @BindView(R.id.editor_layer_delete)
    ImageView mDeleteButton;

    @BindView(R.id.editor_layer_transform)
    ImageView mTransformButton;

    @BindView(R.id.editor_layer_resizew)
    ImageView mWidthButton;

    @BindView(R.id.editor_layer_resizeh)
    ImageView mHeightButton;

    protected ControlView() {
        super(null);
    }

}
