/*
 * Shows a video trim screen with play and pause buttons and a VideoRangeEditor, driven by the
 * host's EditState. onAttach requires an EditorHost context and takes the EditState and toolbar
 * from it, and onActivityCreated later hands the source URI and the controls to them. Moving
 * either range bound pauses playback, stores the bound in EditState and enables the toolbar's Done
 * button. saveRange and restoreRange pass straight through to the range editor.
 */
package com.peldatia.bandpix.features.editor.view;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import butterknife.BindView;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BaseFragment;
import com.peldatia.bandpix.features.base.EditorToolBar;
import com.peldatia.bandpix.features.editor.EditorHost;
import com.peldatia.bandpix.features.editor.menu.EditState;
import com.peldatia.bandpix.features.video.trim.VideoRangeEditor;
import com.peldatia.util.GestureUtil;

import java.util.Objects;

public class VideoTrimFragment extends BaseFragment implements VideoRangeEditor.OnRangeChangeListener {

    @BindView(R.id.trim_play_btn)
    View mTrimPlayBtn;

    @BindView(R.id.trim_pause_btn)
    View mTrimPauseBtn;

    @BindView(R.id.video_range_editor)
    VideoRangeEditor mVideoRangeEditor;


    /**
     * Supplied by the host in onAttach; the lifecycle methods below use it and assume it is set.
     */
    private EditState trimController;
    private EditorToolBar mToolbar;

    public VideoTrimFragment() {
        // Required empty public constructor
    }

    private void setupTouchListener() {
        // SwipeListener is an inner class of GestureUtil and needs an outer instance. Both swipe
        // handlers are empty, and onTouch returns true after delegating, so the root view consumes
        // every touch that reaches it.
        GestureUtil.SwipeListener swipeListener = Objects.requireNonNull(new GestureUtil()).new SwipeListener(getContext()) {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                super.onTouch(v, event);

                return true;
            }

            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeLeft() {
            }
        };
        getView().setOnTouchListener(swipeListener);
    }

    /**
     * Each resume resets the buttons to play shown and pause INVISIBLE, which keeps the pause
     * button's layout space.
     */
    private void updatePlayPauseButtons() {
        // show the play button and hide the pause button
        if (mTrimPlayBtn.getVisibility() != View.VISIBLE) {
            mTrimPlayBtn.setVisibility(View.VISIBLE);
        }

        if (mTrimPauseBtn.getVisibility() != View.INVISIBLE) {
            mTrimPauseBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The range editor gets its source and this listener before the controls are handed to the
        // EditState.
        mVideoRangeEditor.setSourceUri(trimController.getSourceUri());
        mVideoRangeEditor.setOnRangeChangeListener(this);
        trimController.setTrimControls(mTrimPlayBtn, mTrimPauseBtn, mVideoRangeEditor);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (!(context instanceof EditorHost)) {
            throw new ClassCastException(context.toString() + " must implement EditorActivity");
        }

        EditorHost activity = (EditorHost) context;
        trimController = activity.getEditState();
        mToolbar = activity.getToolBar();
    }

    @Override
    public void onResume() {
        super.onResume();

        updatePlayPauseButtons();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupTouchListener();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_trim;
    }

    @Override
    public void onStartChanged(long value) {
        // Playback pauses before the start bound moves, and any start change makes Done available.
        trimController.pausePlayback();
        trimController.setRangeStart(value);
        mToolbar.setDoneEnable(true);
    }

    /**
     * Both calls go straight to the range editor, which holds the saved range.
     */
    public void saveRange() {
        mVideoRangeEditor.saveRange();
    }

    public void restoreRange() {
        mVideoRangeEditor.restoreRange();
    }

    @Override
    public void onEndChanged(long value) {
        trimController.pausePlayback();
        trimController.setRangeEnd(value);
        mToolbar.setDoneEnable(true);
    }
}
