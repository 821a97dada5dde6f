/*
 * Editor mode for adding top and bottom meme text, shown through the meme menu fragment. onStart
 * refuses media other than images and GIFs, leaves fullscreen, hides the stage and mosaic view,
 * and fills the two text fields from the last confirmed captions; onStop undoes those view and
 * window changes. onConfirm copies the captions, hands them to the stage controller and then lets
 * the base class return to the previous mode. The fragment's callbacks move the container's
 * gravity and enable Done.
 */
package com.peldatia.bandpix.features.editor.menu;

import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.EditorToolBar;
import com.peldatia.bandpix.features.editor.EditorActivity;
import com.peldatia.bandpix.features.editor.EditorModeController;
import com.peldatia.bandpix.features.editor.EditorTypes;
import com.peldatia.bandpix.features.editor.media.MediaType;
import com.peldatia.bandpix.features.editor.media.StickerLabels;
import com.peldatia.bandpix.features.editor.util.TextViewUtils;
import com.peldatia.bandpix.features.editor.view.MemeMenuFragment;
import com.peldatia.bandpix.features.view.FragmentSwitcher;
import com.peldatia.bandpix.util.AnalyticsHelper;
import com.peldatia.util.DisplayUtils;
import com.peldatia.util.LogUtil;

public class MemeEditorMode extends EditorModeController.AbstractEditorMode implements MemeMenuFragment.MemeMenuListener {
    private final EditorActivity activity;
    private final MemeMenuFragment memeFragment;
    /**
     * Last confirmed captions, kept across sessions to prefill the fields. It is null after two
     * empty fields are confirmed, so the next start shows empty fields.
     */
    private StickerLabels memeData;
    /**
     * Root view of the current editor fragment, set in onStart; the focus callbacks and onStop
     * rely on it.
     */
    private LinearLayout container;

    public MemeEditorMode(EditorActivity activity, MemeMenuFragment memeMenuFragment) {
        this.activity = activity;
        this.memeFragment = memeMenuFragment;
    }

        @Override
        public void onConfirm(EditorModeController.HistoryStep step) {
            EditText top = memeFragment.getTopEditText();
            EditText bottom = memeFragment.getBottomEditText();
            if (TextViewUtils.isEmpty(top.getText()) && TextViewUtils.isEmpty(bottom.getText())) { // no text (clearing)
                memeData = null;
            } else {
                memeData = new StickerLabels();
                memeData.primaryText = TextViewUtils.copyTextView(top);
                memeData.secondaryText = TextViewUtils.copyTextView(bottom);
            }
            AnalyticsHelper.sendEditAction(EditorTypes.EditorTool.MEME.name());
            // Added before super.onConfirm, while this mode is still current. super then returns to
            // the previous mode, which calls onStop here.
            activity.getLayerStack().addMeme(memeData);
            super.onConfirm(step);
        }

        @Override
        public void onStart() {
            MediaType editMode = activity.getEditMode();
            // Any other media type is reported and cancelled. The controller has already made this
            // mode current, so cancel runs this mode's onCancel, which returns to the previous
            // mode.
            if (editMode != MediaType.IMAGE && editMode != MediaType.GIF) {
                LogUtil.reportError("MEME", "INVALID_EDITOR_MODE:" + editMode);
                getController().cancel();
                return;
            }
            // Leaves fullscreen while the text is edited; onStop sets both flags back.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.refreshEditor();
            activity.getLayerStack().hideStage();
            activity.getMosaicView().setVisibility(View.GONE);
            EditorToolBar toolBar = activity.getToolBar();
            toolBar.setMode(EditorToolBar.Mode.EDIT_SUB_MENU);
            // Done stays disabled until onTextEdited reports a change.
            toolBar.setDoneEnable(false);

            FragmentSwitcher fragmentSwitcher = activity.getFragmentSwitcher();
            fragmentSwitcher.setAnimateOnSet(true);
            fragmentSwitcher.setCurrentItem(EditorTypes.EditorTool.MEME.ordinal());

            // Pads the container by 50 dp at top and bottom and aligns it to the top, as
            // onTopTextFocused also does.
            int offset = DisplayUtils.dpToPx(activity.getContext(), 50);
            container = (LinearLayout) activity.getCurrentEditorFragment().getView();
            container.setPadding(0, offset, 0, offset);
            container.setGravity(Gravity.TOP | Gravity.CENTER);
            View frame = container.findViewById(R.id.editor_image_frame);
            memeFragment.setListener(MemeEditorMode.this);
            // Passes the frame's current size. This is zero for a view that has not been laid out
            // yet.
            memeFragment.setPreviewSize(frame.getWidth(), frame.getHeight());
            memeFragment.onClickTopButton(null);

            EditText top, bottom;
            top = memeFragment.getTopEditText();
            bottom = memeFragment.getBottomEditText();
            if (memeData != null) {
                // Setting the selection to the text length puts the cursor at the end of each
                // restored caption.
                top.setText(memeData.primaryText.getText());
                top.setSelection(top.getText().length());
                bottom.setText(memeData.secondaryText.getText());
                bottom.setSelection(bottom.getText().length());
            } else {
                top.setText(null);
                bottom.setText(null);
            }
            memeFragment.showKeyboard();
        }

        @Override
        public void onStop() {
            // Nothing to undo while onStart has never got past the media check.
            if (container == null) { return; }
            memeFragment.hideKeyboard();
            container.setPadding(0, 0, 0, 0);
            container.setGravity(Gravity.CENTER);
            activity.getToolBar().setDoneEnable(true);
            activity.getLayerStack().showStage();
            activity.getMosaicView().setVisibility(View.VISIBLE);
            activity.getFragmentSwitcher().setAnimateOnSet(true);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

    /**
     * Keeps the container aligned with the field being edited: top for the top field, bottom for
     * the bottom one.
     */
    @Override
    public void onTopTextFocused() {
        container.setGravity(Gravity.TOP | Gravity.CENTER);
    }

    @Override
    public void onBottomTextFocused() {
        container.setGravity(Gravity.BOTTOM | Gravity.CENTER);
    }

    @Override
    public void onTextEdited() {
        activity.getToolBar().setDoneEnable(true);
    }

}
