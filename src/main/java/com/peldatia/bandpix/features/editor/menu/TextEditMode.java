/*
 * Edits the text of an existing text layer, or creates a new one, through the text menu. onStart
 * leaves fullscreen, loads the layer's model (or none for new text) and hides the layer while it
 * is edited. The menu's onChange callback switches Done on or off. On confirm, the menu's model is
 * written to the layer or added to the stage as a new text layer, and an analytics event records
 * which of the two happened. onStop restores the window flags, toolbar, menu and layer visibility.
 */
package com.peldatia.bandpix.features.editor.menu;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.peldatia.bandpix.features.base.EditorToolBar;
import com.peldatia.bandpix.features.editor.EditorHost;
import com.peldatia.bandpix.features.editor.EditorTypes;
import com.peldatia.bandpix.features.editor.media.TextModel;
import com.peldatia.bandpix.features.editor.EditorModeController.AbstractEditorMode;
import com.peldatia.bandpix.features.editor.EditorModeController.HistoryStep;
import com.peldatia.bandpix.features.editor.view.TextMenuFragment;
import com.peldatia.bandpix.features.editor.view.layer.TextLayerView;
import com.peldatia.bandpix.features.view.FragmentSwitcher;
import com.peldatia.bandpix.util.AnalyticsHelper;

public class TextEditMode extends AbstractEditorMode<TextLayerView> implements TextMenuFragment.TextChangeListener {
    private static final String TAG = "TextEditMode";

    private final EditorHost editorHost;
    private final TextMenuFragment textMenu;
    /**
     * Layer being edited, or null when creating; set in onStart, it decides between update and
     * create in onConfirm.
     */
    private TextLayerView editingLayer;

    public TextEditMode(EditorHost editorHost, TextMenuFragment textMenu) {
        this.editorHost = editorHost;
        this.textMenu = textMenu;
    }

    /**
     * Nothing needs undoing here: the layer was only hidden, and onStop shows it again.
     */
    @Override public void onCancel(HistoryStep current) {
        super.onCancel(current);
    }

    @Override public void onConfirm(HistoryStep current) {
        // Read from the menu at confirm time, so it carries every change made since onStart.
        TextModel model = textMenu.getTextModel();
        if (editingLayer != null) {
            AnalyticsHelper.sendEditActionWithLabel(EditorTypes.EditorTool.TEXT.name(), "UPDATE");
            editingLayer.setTextModel(model);
        } else {
            AnalyticsHelper.sendEditActionWithLabel(EditorTypes.EditorTool.TEXT.name(), "CREATE");
            // addText measures the new text layer to its natural size, centres it on the stage and
            // selects it.
            editorHost.getLayerStack().addText(model);
        }
        super.onConfirm(current);
    }

    /**
     * Done follows the menu's own verdict on whether the current text can be confirmed.
     */
    @Override public void onChange(boolean canConfirm) {
        editorHost.getToolBar().setDoneEnable(canConfirm);
    }

    @Override public void onStart() {
        Window window = editorHost.getWindow();
        // Leaves fullscreen while editing; onStop sets both flags back.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        EditorToolBar toolBar = editorHost.getToolBar();
        toolBar.setMode(EditorToolBar.Mode.EDIT_SUB_MENU);
        // Done starts disabled and is switched on only through onChange.
        toolBar.setDoneEnable(false);
        FragmentSwitcher fragmentSwitcher = editorHost.getFragmentSwitcher();
        fragmentSwitcher.setAnimateOnSet(true);
        fragmentSwitcher.setCurrentItem(EditorTypes.EditorTool.TEXT.ordinal());
        editorHost.refreshEditor();
        editorHost.getLayerStack().clearSelection();

        editingLayer = getValue();
        if (editingLayer != null) {
            textMenu.setTextModel(editingLayer.getTextModel());
            // Hidden while editing and shown again in onStop.
            editingLayer.setVisibility(View.INVISIBLE);
        } else {
            // A null model starts the menu empty, for new text.
            textMenu.setTextModel(null);
        }

        textMenu.setChangeListener(this);
        textMenu.enableEditing();
    }

    @Override public void onStop() {
        textMenu.setColorPickerVisible(false);
        textMenu.disableEditing();
        textMenu.setChangeListener(null);
        // Re-enabled here because onStart and onChange may have left it off.
        editorHost.getToolBar().setDoneEnable(true);
        if (editingLayer != null) {
            editingLayer.setVisibility(View.VISIBLE);
            // Selecting the edited layer again brings its control box back, since onStart cleared
            // the selection.
            editorHost.getLayerStack().selectView(editingLayer);
        }
        editorHost.getFragmentSwitcher().setAnimateOnSet(true);
        editorHost.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        editorHost.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
}
