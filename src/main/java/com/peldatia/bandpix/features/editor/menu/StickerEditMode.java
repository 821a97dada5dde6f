/*
 * Shows the sticker picker and turns a picked thumbnail into a stage layer. onStart sets the
 * toolbar and fragment page and clears the stage selection. The listener set in the constructor
 * adds the picked view as a fitted layer. It then switches to the shape mode for outline-text
 * views and confirms this mode for anything else.
 */
package com.peldatia.bandpix.features.editor.menu;

import android.view.View;

import com.peldatia.bandpix.features.base.EditorToolBar;
import com.peldatia.bandpix.features.editor.EditorHost;
import com.peldatia.bandpix.features.editor.EditorTypes;
import com.peldatia.bandpix.features.editor.EditorModeController.AbstractEditorMode;
import com.peldatia.bandpix.features.editor.view.StickerMenuFragment;
import com.peldatia.bandpix.features.editor.view.layer.OutlineTextView;
import com.peldatia.bandpix.features.view.FragmentSwitcher;

public class StickerEditMode extends AbstractEditorMode {
    private final EditorHost editorHost;
    private final StickerMenuFragment stickerMenu;

    public StickerEditMode(EditorHost editorHost, StickerMenuFragment stickerMenu) {
        this.editorHost = editorHost;
        this.stickerMenu = stickerMenu;

        this.stickerMenu.setListener(new StickerMenuFragment.OnStickerClickListener() {
            @Override public void onThumbnailSelected(View view) {
                // The listener stays attached for the life of this object, so picks that arrive
                // while another mode is current are ignored.
                if (getController().getCurrentMode() != EditorTypes.EditorTool.STICKER.ordinal())
                    return;
                // addScaledView fits the view to MAX_FIT_SIZE and also makes it the selection.
                StickerEditMode.this.editorHost.getLayerStack().addScaledView(view);
                if (view instanceof OutlineTextView) {
                    // Switches to the SHAPE mode and passes the new view along, so its fill and
                    // outline can be styled right away.
                    getController().replaceMode(EditorTypes.EditorTool.SHAPE.ordinal(), view);
                } else {
                    getController().confirm();
                }
            }
        });
    }

    @Override public void onStart() {
        EditorToolBar toolBar = editorHost.getToolBar();
        toolBar.setMode(EditorToolBar.Mode.EDIT_SUB_MENU);
        // No Done button: a pick ends the mode by itself.
        toolBar.setDoneButtonVisible(false);
        FragmentSwitcher fragmentSwitcher = editorHost.getFragmentSwitcher();
        fragmentSwitcher.setCurrentItem(EditorTypes.EditorTool.STICKER.ordinal());
        editorHost.getLayerStack().clearSelection();
    }
}
