/*
 * Lets the user restyle one outline-text layer through the shape menu, writing each fill,
 * outline-colour or outline-width change straight onto the layer. onStart has to run before the
 * other callbacks. It takes the layer from getValue, activates it, snapshots its style and wires
 * the menu and layer-stack listeners, and onStop unwires them. Any selection change on the stage
 * confirms the mode through the controller. Cancelling writes the snapshot back before the base
 * class handles the history step.
 */
package com.peldatia.bandpix.features.editor.menu;

import android.view.View;

import com.peldatia.bandpix.features.base.EditorToolBar;
import com.peldatia.bandpix.features.editor.EditorHost;
import com.peldatia.bandpix.features.editor.EditorTypes;
import com.peldatia.bandpix.features.editor.EditorModeController.AbstractEditorMode;
import com.peldatia.bandpix.features.editor.EditorModeController.HistoryStep;
import com.peldatia.bandpix.features.editor.view.ShapeMenuFragment;
import com.peldatia.bandpix.features.editor.view.layer.OutlineTextView;
import com.peldatia.bandpix.features.view.FragmentSwitcher;

/**
 * Edits the fill and outline of one OutlineTextView. Changes go to the layer live, and onCancel
 * puts back the values captured in onStart.
 */
public class ShapeEditMode extends AbstractEditorMode<OutlineTextView> {
    private final EditorHost editorHost;
    private final ShapeMenuFragment shapeMenu;
    /**
     * Both listeners are created once and attached again on each start, so onStop can detach them
     * by passing null without losing them.
     */
    private StyleListener styleListener = new StyleListener();
    private ConfirmListener confirmListener = new ConfirmListener();

    /**
     * Set only in onStart; the listeners, onCancel and onStop all dereference it, so they depend
     * on onStart having run first.
     */
    private OutlineTextView currentLayer;
    private int savedFillColor;
    private int savedOutlineColor;
    private float savedOutlineWidth;

    public ShapeEditMode(EditorHost editorHost, ShapeMenuFragment shapeMenu) {
        this.editorHost = editorHost;
        this.shapeMenu = shapeMenu;
    }

    /**
     * The three values are written before delegating, so the layer is already restored when the
     * base class handles the history step.
     */
    @Override public void onCancel(HistoryStep current) {
        currentLayer.setFillColor(savedFillColor);
        currentLayer.setOutlineColor(savedOutlineColor);
        currentLayer.setOutlineWidth(savedOutlineWidth);
        super.onCancel(current);
    }

    /**
     * Adds nothing to the base behaviour: the edits already applied live to the layer are what
     * gets kept.
     */
    @Override public void onConfirm(HistoryStep current) {
        super.onConfirm(current);
    }

    @Override public void onStart() {
        EditorToolBar toolBar = editorHost.getToolBar();
        toolBar.setMode(EditorToolBar.Mode.EDIT_SUB_MENU);
        toolBar.setDoneButtonVisible(true);
        toolBar.setDoneEnable(true);
        FragmentSwitcher fragmentSwitcher = editorHost.getFragmentSwitcher();
        fragmentSwitcher.setAnimateOnSet(true);
        // The page is picked by the SHAPE tool's ordinal, so the switcher's page order has to
        // follow the EditorTool enum order.
        fragmentSwitcher.setCurrentItem(EditorTypes.EditorTool.SHAPE.ordinal());
        editorHost.refreshEditor();

        currentLayer = getValue();
        // Activating the layer also hides the control box's edit button, because updateControlBox
        // shows that button only for a selection that is not activated.
        currentLayer.setActivated(true);
        editorHost.getLayerStack().updateControlBox();

        // Snapshot for onCancel; it is taken each time the mode starts.
        savedFillColor = currentLayer.getFillColor();
        savedOutlineColor = currentLayer.getOutlineColor();
        savedOutlineWidth = currentLayer.getOutlineWidth();

        // The menu is seeded from the snapshot so its controls start at the layer's current style.
        shapeMenu.setFillColor(savedFillColor);
        shapeMenu.setOutlineColor(savedOutlineColor);
        shapeMenu.setOutlineWidth(savedOutlineWidth);
        shapeMenu.showFillColorPicker(null);

        // StageController.selectView reports every selection change, including a cleared one, so
        // any change on the stage now ends this edit by confirming.
        editorHost.getLayerStack().setSelectionListener(confirmListener);
        // Attached after the menu setters above, so those seeding calls run while no style
        // listener is set.
        shapeMenu.setListener(styleListener);
    }

    /**
     * Undoes onStart's wiring: deactivating the layer and refreshing the box lets the edit button
     * show again, and clearing both listeners stops menu and selection events from reaching this
     * mode.
     */
    @Override public void onStop() {
        currentLayer.setActivated(false);
        editorHost.getLayerStack().updateControlBox();
        editorHost.getLayerStack().setSelectionListener(null);
        shapeMenu.setListener(null);
    }

    /**
     * Each menu change goes straight to the layer, so the preview is live and onCancel is the only
     * way to roll the layer back.
     */
    private class StyleListener implements ShapeMenuFragment.ShapeListener {
        @Override public void onOutlineWidthChanged(float width) {
            currentLayer.setOutlineWidth(width);
        }
        @Override public void onFillColorChanged(int color) {
            currentLayer.setFillColor(color);
        }
        @Override public void onOutlineColorChanged(int color) {
            currentLayer.setOutlineColor(color);
        }
    }

    /**
     * Called with the new selection or null; the argument is ignored and the mode is confirmed.
     */
    private class ConfirmListener implements StageController.SelectionListener {
        @Override public void onSelected(View view) {
            getController().confirm();
        }
    }
}
