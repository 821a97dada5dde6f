/*
 * Turns touches on a drawing layer into brush strokes and keeps the current session's strokes in
 * order so they can be undone, committed or discarded. Strokes land on LayerCanvasView layers this
 * listener adds to the activity's stage. A plain stroke goes to the current layer only, while an
 * eraser stroke goes to every layer it created. start must run before any touch because it picks
 * the layer and attaches the listener; commitDrawing and discardDrawing end the session.
 */
package com.peldatia.bandpix.features.editor.menu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.peldatia.bandpix.features.base.ResultCallback;
import com.peldatia.bandpix.features.editor.EditorActivity;
import com.peldatia.bandpix.features.editor.view.layer.LayerCanvasView;
import com.peldatia.bandpix.features.editor.view.layer.LayerCanvasView.DrawAction;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;

public class DrawingTouchListener implements View.OnTouchListener {
    /**
     * Layers this listener created and added to the stage, oldest first.
     */
    private final ArrayList<LayerCanvasView> layers = new ArrayList<>();
    private final EditorActivity activity;
    /**
     * Actions of the current session in drawing order; undo takes from the end and commitDrawing
     * empties it.
     */
    private final ArrayDeque<LayerCanvasView.DrawAction> actions = new ArrayDeque<>();

    private DrawAction currentStroke;
    private LayerCanvasView currentLayer;
    /**
     * -1 is opaque white as an ARGB int; 0 selects the eraser in onTouch.
     */
    private int brushColor = -1;
    private int brushWidth = 32;
    private ResultCallback<Integer> changeListener;

    public DrawingTouchListener(EditorActivity editorActivity) {
        this.activity = editorActivity;
    }

    private void addAction(DrawAction action) {
        if (action == null) {
            return;
        }
        actions.addLast(action);
        // Eraser actions apply to all owned layers; other actions apply only to the
        // current layer.
        if (action.isEraser()) {
            for (LayerCanvasView layer : layers) {
                layer.addAction(action);
            }
        } else {
            getCurrentLayer().addAction(action);
        }
        // Reports the session's action count, e.g. 3 after three strokes, dropping to 2 after an
        // undo.
        if (changeListener != null) {
            changeListener.onResult(actions.size());
        }
    }

    /**
     * Reuses the cached layer if there is one. Otherwise it reuses the newest owned layer only
     * while that layer is the stack entry at getTopIndex() - 1, and adds a fresh layer in every
     * other case; createLayer caches the new layer itself.
     */
    private LayerCanvasView getCurrentLayer() {
        if (currentLayer != null) {
            return currentLayer;
        }
        StageController stack = activity.getLayerStack();
        if (layers.size() == 0) {
            return createLayer();
        }
        LayerCanvasView currentLayer = layers.get(layers.size() - 1);
        if (currentLayer != stack.getLayerAt(stack.getTopIndex() - 1)) { // no, current layer is not top, so create new one
            return createLayer();
        }
        this.currentLayer = currentLayer;
        return currentLayer;
    }

    private LayerCanvasView createLayer() {
        StageController stack = activity.getLayerStack();
        currentLayer = new LayerCanvasView(activity);
        stack.addSticker(currentLayer);
        layers.add(currentLayer);
        return currentLayer;
    }

    private void removeCurrentLayer() {
        if (currentLayer == null) {
            return;
        }
        activity.getLayerStack().detachView(currentLayer);
        layers.remove(currentLayer);
        currentLayer.setOnTouchListener(null);
        currentLayer = null;
    }
    public void setChangeListener(ResultCallback<Integer> listener) {
        this.changeListener = listener;
    }

    public void setBrushColor(int color) {
        this.brushColor = color;
    }

    public void setBrushWidth(int width) { this.brushWidth = width; }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.hideControls();
                // brush colour 0 (transparent) is the eraser
                if (brushColor == 0) {
                    currentStroke = new EraserBrush(brushWidth);
                } else {
                    // Any other brush colour is the stroke colour.
                    currentStroke = new StrokeBrush(brushColor, brushWidth);
                }
                currentStroke.onTouchDown(motionEvent.getX(), motionEvent.getY());
                // The action is recorded at touch down, when the stroke has only its first point,
                // so the layer shows it as it grows.
                addAction(currentStroke);
                return true;

            case MotionEvent.ACTION_MOVE:
                currentStroke.onTouchMove(motionEvent.getX(), motionEvent.getY());
                // The eraser may change every owned layer, so all of them are redrawn. A plain
                // stroke falls through to redraw only the current layer after the switch.
                if (brushColor == 0) {
                    for (LayerCanvasView layer : layers) {
                        layer.invalidate();
                    }
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                activity.refreshEditor();
                currentStroke.onTouchUp(motionEvent.getX(), motionEvent.getY());
                if (brushColor == 0) {
                    for (LayerCanvasView layer : layers) {
                        layer.invalidate();
                    }
                    return true;
                }
                break;

            default:
                return true;
        }
        currentLayer.invalidate();
        return true;
    }

    public void start() {
        getCurrentLayer().setOnTouchListener(this);
    }

    /**
     * Bakes every owned layer's actions via rebuildCache and empties actions, so later undo calls
     * cannot reach committed strokes. Clearing currentLayer makes the next start choose a layer
     * afresh.
     */
    public void commitDrawing() {
        if (currentLayer == null) { return; }
        for (LayerCanvasView layer : layers) {
            layer.rebuildCache();
        }
        actions.clear();
        currentLayer.setOnTouchListener(null);
        currentLayer = null;
    }

    public void discardDrawing() {
        if (currentLayer == null) { return; }
        // When the layer's action count equals this session's count, the whole layer is removed
        // from the stage. Otherwise the session's actions are removed from it and its older
        // actions remain.
        if (currentLayer.getDrawActionCount() == actions.size()) {
            removeCurrentLayer();
        } else {
            currentLayer.removeAllAndRefresh(actions);
            currentLayer.setOnTouchListener(null);
        }
        // Eraser actions were also added to the other owned layers, so they are removed there too,
        // newest first.
        Iterator<DrawAction> descendingIterator = actions.descendingIterator();
        while (descendingIterator.hasNext()) {
            DrawAction action = descendingIterator.next();
            if (action.isEraser()) {
                for (LayerCanvasView layer : layers) {
                    if (layer == currentLayer) {
                        continue;
                    }
                    layer.removeAndRefresh(action);
                }
            }
        }
        actions.clear();
        currentLayer = null;
    }

    /**
     * Removes the newest session action from wherever addAction put it: all owned layers for an
     * eraser, the current layer otherwise. Does nothing once the session is empty.
     */
    public void undo() {
        DrawAction action = actions.pollLast();
        if (action == null) {
            return;
        }
        if (action.isEraser()) {
            for (LayerCanvasView layer : layers) {
                layer.removeAndRefresh(action);
            }
        } else {
            getCurrentLayer().removeAndRefresh(action);
        }
        if (changeListener != null) {
            changeListener.onResult(actions.size());
        }
    }

    public static class StrokeBrush implements DrawAction {
        protected final Paint paint = new Paint();
        private Path path;
        private float lastX;
        private float lastY;

        public StrokeBrush() {
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }

        public StrokeBrush(int color, float width) {
            this();
            paint.setColor(color);
            paint.setStrokeWidth(width);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public void onTouchDown(float x, float y) {
            path = new Path();
            path.moveTo(x, y);
            lastX = x;
            lastY = y;
        }

        @Override
        public void onTouchMove(float x, float y) {
            float dx = Math.abs(x - lastX);
            float dy = Math.abs(y - lastY);
            // Points closer than 4 px on both axes are skipped. Example: with the last point at
            // (10,10), a touch at (18,10) adds a curve with control (10,10) ending at the midpoint
            // (14,10), while a touch at (12,13) is ignored.
            if (dx >= 4 || dy >= 4) {
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
            }
        }

        @Override
        public boolean isEraser() {
            return false;
        }

        @Override
        public void onTouchUp(float x, float y) {
            // A touch with no movement since the last kept point is nudged 0.1 in x so the final
            // line has non-zero length.
            if (x == lastX && y == lastY) {
                x += 0.1;
            }
            path.lineTo(x, y);
        }
    }

    public static class EraserBrush extends StrokeBrush {
        /**
         * Colour 0 with the CLEAR transfer mode makes the stroke clear the pixels it covers
         * instead of painting them.
         */
        public EraserBrush(float width) {
            super(0, width);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        public boolean isEraser() {
            return true;
        }
    }
}
