/*
 * Manages the layers on the editor's stage view. It adds text, sticker, meme and fitted layers,
 * keeps a ResizableLayout box for each layer added through addLayer, tracks one selected layer and
 * positions the shared control box over it. StageGestureListener is attached to the stage and to
 * each boxed layer and handles selection, dragging and two-finger scale and rotate. The
 * control-box buttons rotate, resize, delete or open an editor on the selection. Each change to
 * the selected box ends in applyLayout. The control box is kept in step by transformListener or a
 * direct updateControlBox call, and selection changes go to one optional SelectionListener.
 */
package com.peldatia.bandpix.features.editor.menu;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.peldatia.bandpix.BandPixApplication;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.editor.EditorActivity;
import com.peldatia.bandpix.features.editor.EditorTypes;
import com.peldatia.bandpix.features.editor.media.StickerLabels;
import com.peldatia.bandpix.features.editor.media.TextModel;
import com.peldatia.bandpix.features.editor.menu.transform.LayoutHandlerAware;
import com.peldatia.bandpix.features.editor.menu.transform.ResizableLayout;
import com.peldatia.bandpix.features.editor.util.GestureListener;
import com.peldatia.bandpix.features.editor.util.LayoutUtils;
import com.peldatia.bandpix.features.editor.view.layer.LayerCanvasView;
import com.peldatia.bandpix.features.editor.view.layer.OutlineTextView;
import com.peldatia.bandpix.features.editor.view.layer.ScalableLayerView;
import com.peldatia.bandpix.features.editor.view.layer.TextLayerView;
import com.peldatia.bandpix.features.editor.view.widget.ControlboxView;
import com.peldatia.bandpix.features.editor.view.widget.StageView;
import com.peldatia.util.AngleUtil;
import com.peldatia.util.DisplayUtils;

import java.util.Map;
import java.util.WeakHashMap;

public class StageController {
    /**
     * addScaledView fits a view so that its longer side becomes this many pixels.
     */
    private static final int MAX_FIT_SIZE = DisplayUtils.dpToPx(BandPixApplication.getContext(), 135);
    /**
     * Added to the selected layer's width and height to give the control box room for its handles
     * around the layer.
     */
    private static final int HANDLE_MARGIN = DisplayUtils.dpToPx(BandPixApplication.getContext(), 70);
    /**
     * Floor for the control box's width and height, so very small layers still get a box of usable
     * size.
     */
    private static final int MIN_BOX_SIZE = DisplayUtils.dpToPx(BandPixApplication.getContext(), 110);
    private final EditorActivity editorActivity;
    private final StageView mStageView;
    private final ControlboxView controlBox;
    /**
     * Holds one transform box per layer added through addLayer; layers from addMeme and addSticker
     * get no entry. The weak keys let an entry go once its view is no longer referenced elsewhere.
     */
    private final Map<View, ResizableLayout> layerBoxes = new WeakHashMap<>();
    private final StageGestureListener stageTouchListener;
    private final MemeGestureListener memeTouchListener;
    /**
     * Attached only to the selected box, so the control box follows layout changes of that one
     * layer.
     */
    private final ResizableLayout.Listener transformListener = new ResizableLayout.Listener() {
        @Override public void onLayoutChanged() {
            updateControlBox();
        }
    };

    /**
     * selectedView and selectedBox are changed together in selectView; selectedBox is null when
     * the selected view has no entry in layerBoxes.
     */
    private View selectedView;
    private ResizableLayout selectedBox;
    /**
     * Computed on the first stageCenter() call and not recomputed afterwards.
     */
    private Point stageCenter;
    /**
     * Meme layer from the last addMeme call; clearPendingLayer detaches it before another is
     * added.
     */
    private View pendingLayer;

    private SelectionListener selectionListener;

    public StageController(EditorActivity editorActivity, StageView stageView, ControlboxView controlBox) {
        this.editorActivity = editorActivity;
        mStageView = stageView;
        this.controlBox = controlBox;

        // One stage listener instance serves the stage and every boxed layer, so its gesture state
        // is shared between them.
        stageTouchListener = new StageGestureListener(editorActivity);
        memeTouchListener = new MemeGestureListener(editorActivity);
        mStageView.addTouchListener(stageTouchListener);
        controlBox.getTransformButton().setOnTouchListener(new RotateTouchListener());
        controlBox.getDeleteButton().setOnTouchListener(new DeleteTouchListener());
        controlBox.getEditButton().setOnTouchListener(new EditTouchListener());
        controlBox.getWidthButton().setOnTouchListener(new WidthTouchListener());
        controlBox.getHeightButton().setOnTouchListener(new HeightTouchListener());
        // The stage is sized to the full display rectangle rather than to its parent.
        Rect size = DisplayUtils.getDisplayRect(editorActivity);
        FrameLayout.LayoutParams ss = (FrameLayout.LayoutParams) mStageView.getLayoutParams();
        ss.width = size.width();
        ss.height = size.height();
        mStageView.setLayoutParams(ss);
    }

    /**
     * Centre in the stage's content coordinates: half the stage size minus the left and top
     * padding. A 1080x1920 stage with 20px padding gives (520, 940).
     */
    private Point stageCenter() {
        if (stageCenter == null) {
            stageCenter = new Point(mStageView.getWidth() / 2, mStageView.getHeight() / 2);
            stageCenter.offset(-mStageView.getPaddingLeft(), -mStageView.getPaddingTop());
        }
        return stageCenter;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Replaces any earlier meme layer. Null labels only remove the old one. The new layer gets the
     * meme gesture listener and no box.
     */
    public void addMeme(StickerLabels labels) {
        clearPendingLayer();
        if (labels == null) return;


        ScalableLayerView textView = new ScalableLayerView(editorActivity);
        textView.setMemeModel(labels);
        textView.setTarget(editorActivity.getWindow().findViewById(R.id.editor_image_frame));
        textView.setOnTouchListener(memeTouchListener);
        // Inserting at childCount - 1 puts the layer just below the current last child, so that
        // child stays on top; addLayer and addSticker do the same.
        mStageView.addView(textView, mStageView.getChildCount() - 1);
        pendingLayer = textView;
    }

    /**
     * Measuring with (0, 0), which are unspecified measure specs, gives the text its natural size,
     * and the new box takes that size.
     */
    public void addText(TextModel textModel) {
        TextLayerView textView = new TextLayerView(editorActivity);
        textView.setTextModel(textModel);
        textView.measure(0, 0);
        addLayer(textView, textView.getMeasuredWidth(), textView.getMeasuredHeight(), 0, 0);
    }

    /**
     * The sticker canvas is laid out centred and gets no box and no touch listener here, so touch
     * cannot select it.
     */
    public void addSticker(LayerCanvasView stickerLayer) {
        LayoutUtils.setLayout(stickerLayer, Gravity.CENTER, -1, -1, 0, 0, 0, 0);
        mStageView.addView(stickerLayer, mStageView.getChildCount() - 1);
    }

    /**
     * Scales uniformly so the longer side equals MAX_FIT_SIZE, which can enlarge a view as well as
     * shrink it. If MAX_FIT_SIZE were 270px, a 540x180 view gives ratio min(0.5, 1.5) = 0.5 and is
     * added at 270x90.
     */
    public void addScaledView(final View view) {
        view.measure(0, 0);
        float ratio = Math.min(MAX_FIT_SIZE / (float) view.getMeasuredWidth(), MAX_FIT_SIZE / (float) view.getMeasuredHeight());
        addLayer(view, (int) (view.getMeasuredWidth() * ratio), (int) (view.getMeasuredHeight() * ratio), 0, 0);
    }

    /**
     * Drops the box and the view. If the view was selected, the selection is cleared, which hides
     * the control box and notifies the listener.
     */
    public void removeLayer(View view) {
        if (view == null) return;
        layerBoxes.remove(view);
        mStageView.removeView(view);
        if (view == selectedView) {
            selectView(null);
        }
    }

    /**
     * Returns early when the view is already selected, so the listener is not told twice.
     * Otherwise the old box is unhighlighted and unhooked from transformListener, and the new box,
     * if the view has one, is highlighted and hooked. The listener then hears of the change, null
     * included, and the control box is refreshed last so it reads the new state.
     */
    public void selectView(View view) {
        if (selectedView == view) return;
        if (selectedBox != null) {
            selectedBox.view.setSelected(false);
            selectedBox.setListener(null);
        }
        selectedView = view;
        selectedBox = view != null ? layerBoxes.get(view) : null;
        if (selectedBox != null) {
            selectedBox.view.setSelected(true);
            selectedBox.setListener(transformListener);
        }
        if (selectionListener != null)
            selectionListener.onSelected(view);
        updateControlBox();
    }

    /**
     * Unlike removeLayer, this leaves layerBoxes and the selection as they are.
     */
    public void detachView(View view) {
        if (view == null) return;
        mStageView.removeView(view);
    }

    /**
     * Returns null for any index outside 0..getTopIndex().
     */
    public View getLayerAt(int zIndex) {
        if (zIndex < 0 || zIndex > getTopIndex()) return null;
        return mStageView.getChildAt(zIndex);
    }

    /**
     * The layer gets the shared stage listener and a new box of width x height. The box is centred
     * at the stage centre minus the offsets, so positive offsets move it left and up. The box is
     * laid out before the view is added, and the new layer then becomes the selection.
     */
    public void addLayer(View view, int width, int height, int offsetX, int offsetY) {
        view.setOnTouchListener(stageTouchListener);
        Point center = stageCenter();
        ResizableLayout box = new ResizableLayout(view);
        // Views implementing LayoutHandlerAware are handed their own box.
        if (view instanceof LayoutHandlerAware) {
            ((LayoutHandlerAware) view).setLayoutHandler(box);
        }
        box.setSize(width, height);
        box.setCenterX(center.x - offsetX);
        box.setCenterY(center.y - offsetY);
        box.applyLayout();
        mStageView.addView(view, mStageView.getChildCount() - 1);
        layerBoxes.put(view, box);
        selectView(view);
    }

    public View getSelectedView() {
        return selectedView;
    }

    public StageView getStageView() {
        return mStageView;
    }

    public void clearPendingLayer() {
        if (pendingLayer != null) {
            detachView(pendingLayer);
        }
    }

    /** The selection box drawn over the video; the video editor hides it while no player runs. */
    public View getOverlayView() {
        return controlBox;
    }

    /** The video surface of the video editor. */
    public View getVideoLayer() {
        return editorActivity.findViewById(R.id.video_content_view);
    }

    public void showStage() {
        mStageView.setVisibility(View.VISIBLE);
    }

    public void hideStage() {
        mStageView.setVisibility(View.INVISIBLE);
    }

    public void clearSelection() {
        selectView(null);
    }

    /**
     * Index of the last child, or -1 when the stage is empty.
     */
    public int getTopIndex() {
        return mStageView.getChildCount() - 1;
    }

    /**
     * Opens the TEXT or SHAPE menu according to the selected view's type and passes the view
     * along. It returns false when nothing editable is selected, which the double-tap callback
     * passes on as an unhandled tap.
     */
    public boolean openEditorForSelection() {
        if (!isEditableSelection()) return false;
        if (selectedView instanceof TextLayerView) {
            editorActivity.switchMenu(EditorTypes.EditorTool.TEXT, selectedView);
        } else if (selectedView instanceof OutlineTextView) {
            editorActivity.switchMenu(EditorTypes.EditorTool.SHAPE, selectedView);
        }
        return true;
    }

    public boolean isEditableSelection() {
        if (selectedView == null) return false;
        return selectedView instanceof TextLayerView || selectedView instanceof OutlineTextView;
    }

    /**
     * Hidden when nothing is selected. Otherwise the box is centred on the selected layer and made
     * HANDLE_MARGIN larger than it, with MIN_BOX_SIZE as the floor. It copies the layer's rotation
     * but only the sign of its scale, so a flip shows while the handles keep their size. With a
     * floor of 110px and a margin of 70px, a 20x300 layer gets a 110x370 box.
     */
    public void updateControlBox() {
        if (selectedView == null) {
            controlBox.setVisibility(View.INVISIBLE);
            return;
        }
        int controlWidth = Math.max(MIN_BOX_SIZE, selectedBox.getWidth() + HANDLE_MARGIN);
        int controlHeight = Math.max(MIN_BOX_SIZE, selectedBox.getHeight() + HANDLE_MARGIN);
        LayoutUtils.centerViewAt(controlBox,
                (int) selectedBox.getCenterX(),
                (int) selectedBox.getCenterY(),
                controlWidth,
                controlHeight);
        controlBox.setRotation(selectedBox.view.getRotation());
        controlBox.setScaleX(Math.signum(selectedBox.view.getScaleX()));
        controlBox.setScaleY(Math.signum(selectedBox.view.getScaleY()));
        controlBox.setVisibility(View.VISIBLE);
        // The edit button shows only for an editable type that is not already activated, which is
        // how the shape mode marks the layer it is editing.
        controlBox.getEditButton().setVisibility(
                isEditableSelection() && !selectedView.isActivated() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Drag on the width handle. PinchZoomTracker is anchored at the box centre on touch-down and
     * reports a scale relative to that start. The width becomes |startWidth x scale|, and a
     * negative scale mirrors the view. For a 200px wide unflipped layer, a scale of -0.5 gives
     * width 100 and scaleX -1.
     */
    private class WidthTouchListener implements View.OnTouchListener {
        private int startWidth;
        private boolean flipped;
        private PinchZoomTracker pinchTracker = new PinchZoomTracker();

        public boolean onTouch(View v, MotionEvent event) {
            if (selectedBox == null) return false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pinchTracker.setDownPoint(selectedBox.getCenterX(), selectedBox.getCenterY());
                    startWidth = selectedBox.getWidth();
                    flipped = selectedBox.view.getScaleX() < 0;
                    pinchTracker.handleTouch(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    pinchTracker.handleTouch(event);
                    // Parsed as flipped XOR (scale < 0): a negative scale reverses whatever flip
                    // the layer had at touch-down.
                    float sx = flipped ^ pinchTracker.getScale() < 0.0 ? -1f : 1f;
                    selectedBox.view.setScaleX(sx);
                    selectedBox.setWidth((int) Math.abs(startWidth * pinchTracker.getScale()));
                    selectedBox.applyLayout();
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Same scheme as the width handle, applied to height and scaleY.
     */
    private class HeightTouchListener implements View.OnTouchListener {
        private int startHeight;
        private boolean flipped;
        private PinchZoomTracker pinchTracker = new PinchZoomTracker();

        public boolean onTouch(View v, MotionEvent event) {
            if (selectedBox == null) return false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pinchTracker.setDownPoint(selectedBox.getCenterX(), selectedBox.getCenterY());
                    startHeight = selectedBox.getHeight();
                    flipped = selectedBox.view.getScaleY() < 0;
                    pinchTracker.handleTouch(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    pinchTracker.handleTouch(event);
                    float sy = flipped ^ pinchTracker.getScale() < 0.0 ? -1f : 1f;
                    selectedBox.view.setScaleY(sy);
                    selectedBox.setHeight((int) Math.abs(startHeight * pinchTracker.getScale()));
                    selectedBox.applyLayout();
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Drag on the transform handle rotates the selected layer and scales it uniformly, both
     * measured from the values captured at touch-down.
     */
    private class RotateTouchListener implements View.OnTouchListener {

        private TransformGesture transformGesture;
        private float startRotation;
        private float startWidth;
        private float startHeight;

        public boolean onTouch(View v, MotionEvent event) {
            if (selectedView == null) return false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    transformGesture = new TransformGesture(selectedView, event);
                    startRotation = selectedBox.view.getRotation();
                    startWidth = selectedBox.getWidth();
                    startHeight = selectedBox.getHeight();
                    break;
                case MotionEvent.ACTION_UP:
                    transformGesture = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    transformGesture.update(event);
                    float newRotationAngle = startRotation + transformGesture.getRotation();
                    // Brings the angle into range: 370 becomes 10, and -30 becomes 330 because
                    // Java's -30 % 360 is -30, to which 360 is added.
                    if (newRotationAngle > 360) {
                        newRotationAngle %= 360;
                    } else if (newRotationAngle < 0) {
                        newRotationAngle = newRotationAngle % 360 + 360;
                    }
                    // Snap to a multiple of 45 degrees when within 3 degrees of it
                    float snapAngle = newRotationAngle + 3;
                    // Shifting by 3 and testing the remainder against 6 covers the window from 3
                    // below to 3 above each multiple. For 88, 91 % 45 is 1, so it snaps to 45 x
                    // floor(91 / 45) = 90. For 85, 88 % 45 is 43, so it stays 85.
                    if (snapAngle % 45f <= 6) {
                        newRotationAngle = 45f * (float) Math.floor(snapAngle / 45f);
                    }
                    selectedBox.view.setRotation(newRotationAngle);
                    // The size comes from the touch-down size times the gesture's scale factor, so
                    // it does not compound across move events.
                    selectedBox.setSize((int) (startWidth * transformGesture.getScaleFactor()),
                            (int) (startHeight * transformGesture.getScaleFactor()));
                    selectedBox.applyLayout();
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * Opens the editor on touch-down. Up and move are consumed so the button keeps the gesture,
     * and any other action is declined.
     */
    private class EditTouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            if (selectedView == null) return false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    openEditorForSelection();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * Deletes the selected layer on touch-down. Later up and move events are consumed, and other
     * actions are declined.
     */
    private class DeleteTouchListener implements View.OnTouchListener {

        public boolean onTouch(View v, MotionEvent event) {
            if (selectedView == null) return false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    removeLayer(selectedView);
                    selectView(null);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * Handles touches on the meme layer. On down it clears the stage selection, and it shows the
     * pressed state for the length of the touch. A double tap or long press opens the meme menu.
     */
    private class MemeGestureListener extends GestureListener {
        public MemeGestureListener(Context context) {
            super(context);
        }
        @Override public boolean onDoubleTap(MotionEvent e) {
            return openMemeEditor();
        }
        @Override public void onLongPress(MotionEvent e) {
            openMemeEditor();
        }
        @Override public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    selectView(null);
                    pendingLayer.setPressed(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pendingLayer.setPressed(false);
                    break;
            }
            // The base detector sees every event so double tap and long press can fire; its result
            // is ignored and the touch is always consumed.
            super.onTouch(v, event);
            return true;
        }

        public boolean openMemeEditor() {
            editorActivity.showMenu(EditorTypes.EditorTool.MEME);
            return true;
        }
    }

    /**
     * A down on a layer starts a gesture and selects that layer; a down on the stage itself does
     * not start one. Scrolls then drag the selected box. With two pointers they also scale and
     * rotate it, relative to the values captured when the pointer count last changed.
     */
    private class StageGestureListener extends GestureListener {
        private double startAngle;
        private float startWidth;
        private float startHeight;
        private float startRotation;
        private double startDistance;
        /**
         * Set by a down on a layer and cleared after the following up or cancel. While set,
         * scrolls are handled, and a single tap does not clear the selection.
         */
        private boolean gesturing = false;

        public StageGestureListener(Context context) {
            super(context);
        }

        @Override public boolean onDoubleTap(MotionEvent e) {
            return openEditorForSelection();
        }

        @Override public void onLongPress(MotionEvent e) {
            openEditorForSelection();
        }

        /**
         * distanceX and distanceY are the movement since the previous scroll event, so translating
         * by their negation makes the box follow the finger.
         */
        @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (!gesturing) return false;
            if (selectedBox == null) return false;

            if (e2.getPointerCount() > 1) {
                float diffx = e2.getX(0) - e2.getX(1);
                float diffy = e2.getY(0) - e2.getY(1);
                double distance = AngleUtil.magnitude(diffx, diffy);
                // Scale and rotation are relative to the last pointer snapshot. Fingers that start
                // 200px apart and move to 300px scale the box by 1.5, and turning the line between
                // them by 30 degrees adds 30 to startRotation.
                double scale = distance / startDistance;
                selectedBox.setSize((int) (startWidth * scale), (int) (startHeight * scale));
                double angle = AngleUtil.angleDegrees(diffx, diffy);
                selectedBox.view.setRotation((float) (startRotation + angle - startAngle));
            }

            selectedBox.translate(-distanceX, -distanceY);
            selectedBox.applyLayout();

            return true;
        }

        /**
         * A tap outside a gesture clears an existing selection; when nothing is selected, it
         * toggles the editor controls instead.
         */
        @Override public boolean onSingleTapUp(MotionEvent e) {
            if (gesturing) return false;
            if (getSelectedView() != null) {
                selectView(null);
            } else {
                editorActivity.toggleControlsIfMain();
            }
            return true;
        }

        @Override public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();

            switch (action) {
                // Re-captured whenever a pointer joins or leaves, so scale and angle restart from
                // the current pair of fingers and the layer does not jump.
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (gesturing && event.getPointerCount() > 1) {
                        startWidth = selectedBox.getWidth();
                        startHeight = selectedBox.getHeight();
                        startRotation = selectedBox.view.getRotation();
                        float diffx = event.getX(0) - event.getX(1);
                        float diffy = event.getY(0) - event.getY(1);
                        startAngle = AngleUtil.angleDegrees(diffx, diffy);
                        startDistance = AngleUtil.magnitude(diffx, diffy);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    // For a layer, the down starts the gesture and selects the layer, then returns
                    // false without passing the event to the base detector.
                    if (v != mStageView) {
                        if (!gesturing) {
                            gesturing = true;
                            selectView(v);
                            v.setPressed(true);
                        }
                        return false;
                    }
                    break;
            }

            boolean processed = super.onTouch(v, event);
            // The gesture is ended only after the base detector has handled this up or cancel. Any
            // tap callback triggered by it still sees gesturing true and keeps the layer that was
            // just selected.
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && gesturing) {
                View selected = getSelectedView();
                if (selected != null)
                    selected.setPressed(false);
                gesturing = false;
            }
            return processed;
        }
    }

    /**
     * Told of every selection change made through selectView, with null when the selection is
     * cleared.
     */
    public interface SelectionListener {
        void onSelected(View selection);
    }
}
