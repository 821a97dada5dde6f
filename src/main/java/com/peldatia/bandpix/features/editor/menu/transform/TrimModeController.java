/*
 * Editor mode for trimming a video. onStart switches the toolbar to its sub-menu mode with Done
 * disabled. It shows the trim page of the menu bar, snapshots the trim ranges, refreshes the
 * labels and clears the stage selection. A cancel returns both ranges to that snapshot, while a
 * confirm keeps the edited range and calls resetToStart. Each lifecycle step calls the superclass
 * first and logs its name at error level.
 */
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

    /**
     * Holds the edit state whose range is saved, restored, reset and labelled here.
     */
    private final EditState videoController;
    private final VideoTrimFragment trimFragment;
    private final StageController stageController;


    private final EditorToolBar mToolbar;

    private final FragmentSwitcher mMenubar;

    public TrimModeController(EditorToolBar mToolbar, FragmentSwitcher menubar, EditState videoController,
                              VideoTrimFragment trimFragment, StageController stageController) {
        this.mToolbar = mToolbar;
        this.mMenubar = menubar;
        this.videoController = videoController;
        this.trimFragment = trimFragment;
        this.stageController = stageController;
    }

    /**
     * The superclass cancel runs first, then the trim is discarded: the video controller's and the
     * range editor's ranges go back to the ones saved in onStart.
     */
    @Override
    public void onCancel(EditorModeController.HistoryStep step) {
        super.onCancel(step);
        Timber.e("onCancel");
        videoController.restoreRange();
        trimFragment.restoreRange();
    }

    @Override
    public void onConfirm(EditorModeController.HistoryStep confirmedStep) {
        // Unlike onCancel, no range is restored here, so the trim made while in this mode stays in
        // effect.
        super.onConfirm(confirmedStep);
        Timber.e("onConfirm");
        videoController.resetToStart();
    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.e("onStart");
        mToolbar.setMode(EditorToolBar.Mode.EDIT_SUB_MENU);
        mToolbar.setDoneEnable(false);

        // The EditorTool enum ordinal is used as the page index, so the menu bar pages must follow
        // the enum's declaration order.
        mMenubar.setCurrentItem(EditorTypes.EditorTool.TRIM.ordinal());
        // The video controller's and the range editor's ranges are saved before the toolbar refresh,
        // so a cancel can restore them.
        videoController.saveRange();
        trimFragment.saveRange();
        videoController.refreshLabels();
        // Drops any current stage selection when trimming begins.
        stageController.clearSelection();
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.e("onStop");
        // Labels are refreshed on leaving too, so they match whichever range confirm or cancel
        // left in place.
        videoController.refreshLabels();
    }
}
