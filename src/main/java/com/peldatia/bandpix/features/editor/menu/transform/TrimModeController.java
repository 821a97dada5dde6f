package com.peldatia.bandpix.features.editor.menu.transform;

import com.peldatia.bandpix.features.base.EditorToolBar;
import com.peldatia.bandpix.features.editor.EditorModeController;
import com.peldatia.bandpix.features.editor.EditorTypes;
import com.peldatia.bandpix.features.editor.menu.EditState;
import com.peldatia.bandpix.features.editor.menu.StageController;
import com.peldatia.bandpix.features.editor.view.VideoTrimFragment;
import com.peldatia.bandpix.features.editor.view.layer.OutlineTextView;
import com.peldatia.bandpix.features.view.FragmentSwitcher;

import timber.log.Timber;

public class TrimModeController extends EditorModeController.AbstractEditorMode<OutlineTextView> {

    private final EditState toolbarController;
    private final VideoTrimFragment trimFragment;
    private final StageController editorCallback;


    private final EditorToolBar mToolbar;

    private final FragmentSwitcher mMenubar;

    public TrimModeController(EditorToolBar mToolbar, FragmentSwitcher menubar, EditState toolbarController,
                              VideoTrimFragment trimFragment, StageController editorCallback) {
        this.mToolbar = mToolbar;
        this.mMenubar = menubar;
        this.toolbarController = toolbarController;
        this.trimFragment = trimFragment;
        this.editorCallback = editorCallback;
    }

    /**
     * The superclass cancel runs first, then the trim is discarded and range playback paused.
     */
    @Override
    public void cancel2(EditorModeController.HistoryStep confirmedStep) {
        super.cancel2(confirmedStep);
        Timber.e("onCancel");
        toolbarController.restoreRange();
        trimFragment.pauseRange();
    }

    @Override
    public void confirm2(EditorModeController.HistoryStep confirmedStep) {
        super.confirm2(confirmedStep);
        Timber.e("onConfirm");
        toolbarController.resetToStart();
    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.e("onStart");
        // The toolbar enters sub-menu mode with Done disabled until the trim state enables it.
        mToolbar.setMode(EditorToolBar.Mode.EDIT_SUB_MENU);
        mToolbar.setDoneEnable(false);

        // Selects the tab by enum ordinal, so the menubar items must follow the EditorTool order.
        mMenubar.setCurrentItem(EditorTypes.EditorTool.TRIM.ordinal());
        // The trim starts before range playback and the toolbar refresh, so the refresh sees the
        // trim state.
        toolbarController.saveRange();
        trimFragment.playRange();
        toolbarController.refreshLabels();
        editorCallback.clearSelection();
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.e("onStop");
        toolbarController.refreshLabels();
    }
}
