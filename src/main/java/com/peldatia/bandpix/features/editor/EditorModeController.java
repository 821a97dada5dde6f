/*
 * Runs one editor mode at a time, chosen by integer id, and keeps a stack of earlier ids so that
 * confirming or cancelling returns to the previous mode. Every switch goes through switchMode,
 * which stops the old mode, starts the new one with its value and tells the optional listener.
 * confirm and cancel hand the current mode a step object whose proceed reports the outcome and
 * pops the stack.
 */
package com.peldatia.bandpix.features.editor;

import android.util.SparseArray;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Objects;

public class EditorModeController {
    private SparseArray<EditorMode> modes = new SparseArray<>();
    /**
     * -1 means no mode yet. getMode(-1) finds nothing unless a mode was registered under that id,
     * so the first switch stops nothing and pushes nothing.
     */
    private int currentMode = -1;
    /**
     * Used as a stack: push and poll both work at the head, so the most recently left id comes
     * back first.
     */
    private Deque<Integer> history = new ArrayDeque<>();

    public interface EditorMode<T> {
        void onStart();
        void onStop();
        void onConfirm(EditorModeController.HistoryStep step);
        void onCancel(EditorModeController.HistoryStep step);
        void setController(EditorModeController controller);
        T getValue();
        void setValue(T t);
    }

    public static abstract class AbstractEditorMode<T> implements EditorMode<T> {
        protected EditorModeController controller;
        protected T value;

        @Override
        public void onStart() {}
        @Override
        public void onStop() {}
        @Override
        public void onConfirm(HistoryStep step) {
            // Proceeds first, so the controller switches away and this mode's onStop runs before
            // its value is cleared.
            step.proceed();
            setValue(null);
        }
        @Override
        public void onCancel(HistoryStep step) {
            step.proceed();
            setValue(null);
        }
        @Override
        public T getValue() { return value; }
        @Override
        public void setValue(T t) { this.value = t; }
        @Override
        public void setController(EditorModeController controller) { this.controller = controller; }

        public EditorModeController getController() {
            return controller;
        }
    }

    public static abstract class ModeListenerAdapter implements ModeListener {
        @Override
        public void onCancel(int mode) {}
        @Override
        public void onConfirm(int mode) {}
        @Override
        public void onModeEntered(int mode) {}
        @Override
        public void onModeLeft(int mode) {}
    }

    public interface ModeListener {
        void onConfirm(int mode);
        void onCancel(int mode);
        void onModeEntered(int mode);
        void onModeLeft(int mode);
    }

    public class HistoryStep {
        protected final EditorMode mode;
        private HistoryStep(EditorMode mode) {
            this.mode = mode;
        }
        public void proceed() {
            // With an empty stack the current mode stays active. Otherwise the popped id is
            // started with a null value and nothing is pushed, so the stack only shrinks.
            Integer prev = history.poll();
            if (prev == null) {
                return;
            }
            switchMode(currentMode, prev, null, false);
        }
    }

    private class ConfirmStep extends HistoryStep {
        private ConfirmStep(EditorMode mode) {
            super(mode);
        }

        @Override
        public void proceed() {
            // Reports currentMode before super pops the stack, so the listener gets the mode being
            // confirmed, not the one returned to.
            if (listener != null) {
                listener.onConfirm(currentMode);
            }
            super.proceed();
        }
    }

    private class CancelStep extends HistoryStep {
        private CancelStep(EditorMode mode) {
            super(mode);
        }

        @Override
        public void proceed() {
            if (listener != null) {
                listener.onCancel(currentMode);
            }
            super.proceed();
        }
    }

    private ModeListener listener;

    public void registerMode(int id, EditorMode mode) {
        mode.setController(this);
        modes.put(id, mode);
    }
    public void setListener(ModeListener listener) {
        this.listener = listener;
    }
    public void replaceMode(int modeId, Object value) {
        switchMode(currentMode, modeId, value, false);
    }

    private void switchMode(int fromId, int toId, Object value, boolean keepHistory) {
        EditorMode from = getMode(fromId);
        EditorMode to = getMode(toId);
        if (to == null) {
            return;
        }
        // The same mode with an equal value is a no-op; Objects.equals lets two nulls match. With
        // a different value the mode is stopped and restarted, and under set its own id is pushed.
        if (to == from && Objects.equals(from.getValue(), value)) {
            return;
        }
        if (from != null) {
            from.onStop();
            if (keepHistory) {
                history.push(fromId);
            }
            if (listener != null) {
                listener.onModeLeft(fromId);
            }
        }

        // Set before onStart, so a mode that calls cancel from onStart cancels itself.
        currentMode = toId;
        to.setValue(value);
        to.onStart();
        if (listener != null) {
            listener.onModeEntered(toId);
        }
    }

    public void cancel() {
        EditorMode mode = getMode(currentMode);
        if (mode == null) { return; }
        mode.onCancel(new CancelStep(mode));
    }

    public void confirm() {
        EditorMode mode = getMode(currentMode);
        if (mode == null) { return; }
        mode.onConfirm(new ConfirmStep(mode));
    }

    public EditorMode getMode(int modeId) {
        return modes.get(modeId);
    }

    public void set(int modeId) {
        switchMode(currentMode, modeId, null, true);
    }

    public void set(int modeId, Object value) {
        switchMode(currentMode, modeId, value, true);
    }

    public int getCurrentMode() {
        return currentMode;
    }
}
