/*
 * Runs the mosaic brush panel of the editor. The seek bar sets the brush size: each change goes to
 * the MosaicListener, and while the thumb is dragged a popup circle of that size is shown above
 * the screen centre. The undo button forwards an undo request to the same listener. The host
 * pushes state back through setProgressText and setUndoEnabled. The layout comes from
 * getLayoutResId; the annotated views are filled by the binding class, and onCreateView looks up
 * the seek bar itself.
 */
package com.peldatia.bandpix.features.editor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.editor.panel.AbstractEditorPanel;
import com.peldatia.util.DisplayUtils;

public class MosaicFragment extends AbstractEditorPanel implements SeekBar.OnSeekBarChangeListener {


    /**
     * Receives brush-size and undo events from the panel; both calls are skipped while no listener
     * is set.
     */
    public interface MosaicListener {

        void onBrushSizeChanged(int progress);

        void onUndoRequested();
    }

    private SeekBar mSeekBar;

    @BindView(R.id.mosaic_seek_content)
    TextView mProgress;

    @BindView(R.id.edit_mosaic_stroke)
    ImageView mStroke;

    @BindView(R.id.edit_mosaic_undo)
    ImageView mUndo;

    private MosaicListener mListener;

    /**
     * Created in onCreateView right after the seek bar listener is attached, and the seek bar
     * callbacks use it without a null check.
     */
    private BrushPreview mBrushPreview;


    private void applyStroke(ImageView v) {

    }

    public void setProgressText(String progressText) {
        mProgress.setText(progressText);
    }

    public void setListener(MosaicListener listener) {
        mListener = listener;
    }

    /**
     * Only the icon changes; the undo click handler still runs and still forwards the request.
     */
    public void setUndoEnabled(boolean enabled) {
        mUndo.setImageResource(enabled ? R.drawable.btn_edit_undo_default: R.drawable.btn_edit_undo_disable);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_mosaic;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The seek bar has no binding annotation, so it is looked up here after the superclass has
        // inflated the layout.
        mSeekBar = view.findViewById(R.id.mosaic_seek);
        mSeekBar.setOnSeekBarChangeListener(this);
        mBrushPreview = new BrushPreview(getContext());
        mUndo = view.findViewById(R.id.edit_mosaic_undo);

        return view;
    }

    @OnClick(R.id.edit_mosaic_stroke)
    void onMosaicStroke(ImageView v) {
        applyStroke(v);
    }

    @OnClick(R.id.edit_mosaic_undo)
    void undoMosaic(ImageView v) {
        if (mListener != null) {
            mListener.onUndoRequested();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mListener != null) {
            mListener.onBrushSizeChanged(progress);
        }
        // The preview diameter is the progress plus 2, converted from dp to pixels, so progress 0
        // still draws a 2dp circle and progress 10 draws a 12dp one.
        mBrushPreview.setSize(DisplayUtils.dpToPx(getContext(),progress +2));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The size is set before showing because a drag can start without any onProgressChanged
        // call having sized the preview yet.
        mBrushPreview.setSize(DisplayUtils.dpToPx(getContext(), seekBar.getProgress() + 2));
        mBrushPreview.show();
        // The progress label is tinted while the thumb is held, and onStopTrackingTouch restores
        // white.
        mProgress.setTextColor(Color.parseColor("#00b490"));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mBrushPreview.hide();
        mProgress.setTextColor(Color.parseColor("#ffffff"));
    }



    // Popup that shows a circle of the current brush size while the seek bar is dragged.
    private static class BrushPreview extends View {

        private int size;

        private Paint paint;

        private PopupWindow popup;

        public BrushPreview(Context context) {
            super(context);

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(0xffffffff);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(DisplayUtils.dpToPx(getContext(),2));

            int width = DisplayUtils.dpToPx(getContext(),80);

            popup = new PopupWindow(this, width, width);
            popup.setAnimationStyle(R.style.Animation_AppCompat_Dialog);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // size is treated as the diameter, so the radius is half of it, centred in the 80dp
            // square popup.
            canvas.drawCircle(getWidth() / 2,getHeight() / 2, size / 2, paint);
        }

        public void setSize(int size) {
            this.size = size;
            invalidate();
        }

        public void show() {
            // The popup is centred on screen and then moved 35dp up.
            popup.showAtLocation(this, Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL,0,-DisplayUtils.dpToPx(getContext(),35));
            invalidate();
        }

        public void hide() {
            popup.dismiss();
        }

    }
}
