/*
 * Lets the user pick a start and end time within a video by dragging two handles over a frame
 * strip. The selection is stored as the left and right margins of frameBorderGroup. A touch moves
 * the nearer margin, and the dimmed side views and time labels follow it. Margins are turned into
 * milliseconds using timelineWidth and the duration read by MediaMetadataRetriever. The retriever
 * is created once a URI is set and the view is attached, in either order, is handed to
 * VideoTimelinePreview to draw the strip, and is released on detach.
 */
package com.peldatia.bandpix.features.video.trim;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldatia.util.TimeFormatter;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.AppResources;
import timber.log.Timber;

public class VideoRangeEditor extends RelativeLayout {

    private View leftDimmed;
    private View rightDimmed;
    private ImageView progressBar;
    private TextView durationTv;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private ImageView startBar;
    private ImageView endBar;
    private RelativeLayout frameBorderGroup;
    private View frameBorder;
    private VideoTimelinePreview timelinePreview;

    /**
     * Boxed so it stays null until loadSource reads the duration; getMinEditableWidth relies on
     * that null check.
     */
    private Long durationMs;
    /**
     * Pixel width the range can span: the view width minus both handle widths, filled in by the
     * layout listener once the handles are measured, and zero until then.
     */
    private int timelineWidth;
    private long startTimeMs;
    private long endTimeMs;
    private OnRangeChangeListener rangeChangeListener;
    private Uri sourceUri;
    /**
     * Lower bound in pixels for the selection width, read from the first styleable attribute,
     * defaulting to 0.
     */
    private int minWidth;
    private Context mContext;
    /**
     * Guards the margin-to-time conversions, setProgress and the time label updates; false until
     * loadSource has read a duration.
     */
    private boolean metadataLoaded = false;
    private MediaMetadataRetriever mediaMetadataRetriever;

    /**
     * Snapshot written by saveRange and read back by restoreRange; margins and times are kept
     * together so handle positions and reported times match after a restore.
     */
    private int savedLeftMargin;
    private int savedRightMargin;
    private long savedStartTimeMs;
    private long savedEndTimeMs;

    public VideoRangeEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        init(context, R.layout.layout_video_range_editor);
    }

    /**
     * Largest left margin that still leaves the minimum editable width between the handles, e.g.
     * timelineWidth 900, rightMargin 100 and a minimum of 16 give 784.
     */
    private int getMaxLeftMargin(RelativeLayout.LayoutParams layoutParams){
        return timelineWidth - layoutParams.rightMargin - getMinEditableWidth();
    }

    /**
     * Mirror of getMaxLeftMargin for the end handle, measured against the current left margin.
     */
    private int getMaxRightMargin(RelativeLayout.LayoutParams layoutParams){
        return timelineWidth - layoutParams.leftMargin - getMinEditableWidth();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AppResources.Styleable.VideoRangeEditor, 0, 0);
        try {
            // getDimension returns pixels, so the default of 0 leaves only the duration-based
            // minimum in effect.
            minWidth = (int) a.getDimension(0, 0.0F);
        } finally {
            a.recycle();
        }
    }

    /**
     * The text is refreshed only when the label is being shown; hiding leaves its last text in
     * place. The start and duration setters below follow the same pattern.
     */
    private void setEndTimeVisibility(int visible) {
        if (visible == View.VISIBLE) {
            endTimeTv.setText(TimeFormatter.formatTimeShort(endTimeMs));
        }
        endTimeTv.setVisibility(visible);
    }

    private void setStartTimeVisibility(int visible) {
        if (visible == View.VISIBLE) {
            startTimeTv.setText(TimeFormatter.formatTimeShort(startTimeMs));
        }
        startTimeTv.setVisibility(visible);
    }

    private void setDurationVisibility(int visible) {
        if (visible == View.VISIBLE) {
            durationTv.setText(TimeFormatter.formatTimeShort(durationMs));
        }
        durationTv.setVisibility(visible);
    }

    /**
     * The minimum selection width is the pixels covering one second of video plus one, never less
     * than minWidth. Example: timelineWidth 900 and durationMs 60000 give 900*1000/60000 = 15, so
     * 16 pixels unless minWidth is larger. Before the duration is known only minWidth applies.
     */
    private int getMinEditableWidth() {
        if (durationMs != null && durationMs > 0) {
            long minTimelineWidth = timelineWidth * 1000 / durationMs;
            int minWidthByDuration = Math.round(minTimelineWidth) + 1;
            return Math.max(minWidth, minWidthByDuration);
        }
        return minWidth;
    }

    /**
     * Reads the duration, sets the end time to it and shows the total duration label. The
     * retriever is shared with timelinePreview, which reads frames from it, so releasing it
     * affects the preview too.
     */
    private void loadSource(Uri uri) {
        // The previous load's retriever is released before it is replaced.
        releaseRetriever();
        mediaMetadataRetriever = new MediaMetadataRetriever();

        mediaMetadataRetriever.setDataSource(mContext, uri);

        // extractMetadata returns the duration in milliseconds as a decimal string; a missing
        // value makes Long.valueOf throw.
        durationMs = Long.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        endTimeMs = durationMs;

        setDurationVisibility(View.VISIBLE);

        timelinePreview.setRetriever(mediaMetadataRetriever);

        // Set last, so the notify methods, setProgress and the time labels start working only once
        // the duration and end time are in place.
        metadataLoaded = true;
    }

    /**
     * Moves only the left margin, capped at getMaxLeftMargin so the selection keeps its minimum
     * width; the finger margin is already floored at 0.
     */
    private void moveStartBar(MotionEvent ev) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameBorderGroup.getLayoutParams();
        int leftMarginToFinger = getLeftMarginToFinger(ev);
        int leftMaxMargin = getMaxLeftMargin(layoutParams);
        layoutParams.leftMargin = Math.min(leftMarginToFinger, leftMaxMargin);
        frameBorderGroup.setLayoutParams(layoutParams);
        Timber.e("action : %d, leftMarginToFinger : %s, leftMaxMargin : %s", ev.getAction(), leftMarginToFinger, leftMaxMargin);
    }

    /**
     * Converts the finger's raw x into a left margin by subtracting this view's x and half the
     * handle width, so the handle's centre follows the finger. Positions left of the start give 0.
     */
    private int getLeftMarginToFinger(MotionEvent ev) {
        int leftMarginToFinger = (int) ev.getRawX() - (int) getX() - startBar.getWidth() / 2;
        return leftMarginToFinger < 0 ? 0 : leftMarginToFinger;
    }

    private void moveEndBar(MotionEvent ev) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameBorderGroup.getLayoutParams();
        int rightMarginToFinger = getRightMarginToFinger(ev);
        int rightMaxMargin = getMaxRightMargin(layoutParams);
        layoutParams.rightMargin = Math.min(rightMarginToFinger, rightMaxMargin);
        frameBorderGroup.setLayoutParams(layoutParams);
        Timber.e("action : %d, rightMarginToFinger : %s, rightMaxMargin : %s", ev.getAction(), rightMarginToFinger, rightMaxMargin);
    }

    /**
     * Same for the end handle, measured from this view's right edge: x + width - rawX - half the
     * handle width, floored at 0.
     */
    private int getRightMarginToFinger(MotionEvent ev) {
        int rightMarginToFinger = (int) getX() + getWidth() - (int) ev.getRawX() - endBar.getWidth() / 2;
        return rightMarginToFinger < 0 ? 0 : rightMarginToFinger;
    }

    /**
     * Views are inflated before the touch listener is installed, since the listener reads
     * frameBorderGroup and the handles.
     */
    private void init(Context context, int layout) {
        mContext = context;
        setupLayoutListener();
        inflateViews(context, layout);
        setupTouchListener();
    }

    private void inflateViews(Context context, int layout) {
        LayoutInflater.from(context).inflate(layout, this);
        timelinePreview = findViewById(R.id.timeline_preview);
        startBar = findViewById(R.id.start_bar);
        endBar = findViewById(R.id.end_bar);
        frameBorder = findViewById(R.id.frame_border);
        frameBorderGroup = findViewById(R.id.frame_border_group);
        progressBar = findViewById(R.id.progress_bar);
        durationTv = findViewById(R.id.duration_tv);
        startTimeTv = findViewById(R.id.start_time_tv);
        endTimeTv = findViewById(R.id.end_time_tv);
        leftDimmed = findViewById(R.id.left_dimmed);
        rightDimmed = findViewById(R.id.right_dimmed);
    }

    /**
     * Clears the selection to the full timeline. Only startTimeMs is reset; endTimeMs is left for
     * loadSource to set to the duration. Time labels are not refreshed here, and no listener is
     * notified.
     */
    private void resetRange() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameBorderGroup.getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;
        frameBorderGroup.setLayoutParams(layoutParams);
        startTimeMs = 0;
        updateLeftDimmed();
        updateRightDimmed();
        updateFrameBorderColor();
        frameBorderGroup.invalidate();
    }

    private void setupTouchListener() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // ACTION_DOWN has no break: it hides the progress indicator and then falls through
                // to move a handle just like MOVE and UP. Other actions, such as CANCEL, only
                // invalidate.
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        progressBar.setVisibility(View.INVISIBLE);
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        // The handle nearer the finger is the one moved, so a touch anywhere on
                        // the strip jumps that handle there without first grabbing it.
                        if (isCloserToStart(ev)) {
                            moveStartBar(ev);
                            updateLeftDimmed();
                            notifyStartChanged();
                        } else {
                            moveEndBar(ev);
                            updateRightDimmed();
                            notifyEndChanged();
                        }
                        updateFrameBorderColor();
                        updateTimeViews();
                        break;
                }
                frameBorderGroup.invalidate();
                return true;
            }

            // Compares the finger's x with the left edge (leftMargin) and the right edge (width
            // minus rightMargin), and a tie goes to the end handle. Example: width 1000, margins
            // 100 and 200 and a finger at 450 give distances of 350 and 350, so the end moves.
            private boolean isCloserToStart(MotionEvent ev) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameBorderGroup.getLayoutParams();
                int left = layoutParams.leftMargin;
                int right = getWidth() - layoutParams.rightMargin;
                int x = Math.round(ev.getRawX() - getX());
                return Math.abs(left - x) < Math.abs(right - x);
            }
        });
    }

    private void setupLayoutListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Handle widths are zero until measured, and skipping those passes keeps them from
                // being counted as zero. The listener stays registered, so timelineWidth is
                // recomputed on every later layout.
                if (startBar.getWidth() != 0 && endBar.getWidth() != 0) {
                    timelineWidth = getWidth() - startBar.getWidth() - endBar.getWidth();
                }
            }
        });
    }

    /**
     * The start time is leftMargin as a fraction of timelineWidth times the duration, using
     * integer division. Example: durationMs 60000, leftMargin 225 and timelineWidth 900 give
     * 15000. A listener is expected to be set by then, since it is called without a check.
     */
    private void notifyStartChanged() {
        if (!metadataLoaded) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameBorderGroup.getLayoutParams();

        int dimensions = timelineWidth;
        int value = layoutParams.leftMargin;

        startTimeMs = Math.round(durationMs * value / dimensions);
        Timber.e("onStartChanged, timeMs : %s", startTimeMs);
        rangeChangeListener.onStartChanged(startTimeMs);
    }

    private void updateLeftDimmed() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameBorderGroup.getLayoutParams();
        RelativeLayout.LayoutParams dimmedLayout = (RelativeLayout.LayoutParams) leftDimmed.getLayoutParams();
        dimmedLayout.width = layoutParams.leftMargin;
        leftDimmed.setLayoutParams(dimmedLayout);
    }

    /**
     * Tints the border with the selected colour while either margin is non-zero, and clears the
     * tint for the full range.
     */
    private void updateFrameBorderColor() {
        if (isRangeChanged()) {
            frameBorder.getBackground().setColorFilter(getResources().getColor(R.color.trim_default_filter_selected_color), PorterDuff.Mode.SRC_IN);
        } else {
            frameBorder.getBackground().setColorFilter(null);
        }
    }

    /**
     * The end time is the distance from the timeline start to the right edge, timelineWidth -
     * rightMargin, scaled the same way. Example: timelineWidth 900, rightMargin 90 and durationMs
     * 60000 give 810*60000/900 = 54000.
     */
    private void notifyEndChanged() {
        if (!metadataLoaded) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameBorderGroup.getLayoutParams();

        int dimensions = timelineWidth;
        int delta = dimensions - layoutParams.rightMargin;

        endTimeMs = Math.round(durationMs * delta / dimensions);
        Timber.e("onEndChanged, timeMs : %s", endTimeMs);
        rangeChangeListener.onEndChanged(endTimeMs);
    }

    private void updateRightDimmed() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameBorderGroup.getLayoutParams();
        RelativeLayout.LayoutParams dimmedLayout = (RelativeLayout.LayoutParams) rightDimmed.getLayoutParams();
        dimmedLayout.width = layoutParams.rightMargin;
        rightDimmed.setLayoutParams(dimmedLayout);
    }

    /**
     * Either the start and end labels or the total duration label is shown, not both: an edited
     * range shows its bounds, and the full range shows the duration.
     */
    private void updateTimeViews() {
        if (!metadataLoaded) {
            return;
        }
        if (isRangeChanged()) {
            setStartTimeVisibility(View.VISIBLE);
            setEndTimeVisibility(View.VISIBLE);
        } else {
            setStartTimeVisibility(View.INVISIBLE);
            setEndTimeVisibility(View.INVISIBLE);
        }

        if (isRangeChanged()) {
            setDurationVisibility(View.INVISIBLE);
        } else {
            setDurationVisibility(View.VISIBLE);
        }
    }

    /**
     * Zero on both margins means the full video is selected; the border tint and label choice both
     * depend on this test.
     */
    private boolean isRangeChanged() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameBorderGroup.getLayoutParams();
        return layoutParams.leftMargin != 0 || layoutParams.rightMargin != 0;
    }

    /**
     * Covers a URI set before attach; setSourceUri covers the already-attached case.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (sourceUri != null) {
            loadSource(sourceUri);
        }
    }

    /**
     * Pairs with loadSource; attaching again reloads from sourceUri with a new retriever.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseRetriever();
    }

    /**
     * Exceptions from release are swallowed, so detach and reload carry on regardless.
     */
    private void releaseRetriever() {
        if (mediaMetadataRetriever == null) return;
        try {
            mediaMetadataRetriever.release();
        } catch (Exception e) {
        }
    }

    public void setOnRangeChangeListener(OnRangeChangeListener rangeChangeListener) {
        this.rangeChangeListener = rangeChangeListener;
    }

    /**
     * position is in the same unit as durationMs. The indicator's left margin is its offset along
     * the timeline plus the start handle width, minus half its own width, so it is centred on the
     * point. Example: timelineWidth 900, durationMs 60000, position 30000, a 30-wide start handle
     * and an 8-wide indicator give 450 + 30 - 4 = 476.
     */
    public void setProgress(long position) {
        if (!metadataLoaded) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        layoutParams.leftMargin = (int) (timelineWidth * position / durationMs) + startBar.getWidth() - progressBar.getWidth() / 2;
        progressBar.setLayoutParams(layoutParams);
    }

    /**
     * The previous selection is cleared before the new source is stored. Loading happens now only
     * if the view is attached; otherwise onAttachedToWindow does it.
     */
    public void setSourceUri(Uri sourceUri) {
        resetRange();
        this.sourceUri = sourceUri;
        if (isAttachedToWindow()) {
            loadSource(this.sourceUri);
        }
    }

    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(INVISIBLE);
    }

    /**
     * Only one snapshot is kept, and each call overwrites the previous one.
     */
    public void saveRange() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameBorderGroup.getLayoutParams();
        savedLeftMargin = layoutParams.leftMargin;
        savedRightMargin = layoutParams.rightMargin;
        savedStartTimeMs = startTimeMs;
        savedEndTimeMs = endTimeMs;
    }

    /**
     * Reapplies the snapshot and refreshes the dimmed views, border tint and time labels, but does
     * not call the range listener. Before any saveRange the snapshot fields are zero, which gives
     * the full range with both times at 0.
     */
    public void restoreRange(){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) frameBorderGroup.getLayoutParams();
        layoutParams.leftMargin = savedLeftMargin;
        layoutParams.rightMargin = savedRightMargin;
        frameBorderGroup.setLayoutParams(layoutParams);
        startTimeMs = savedStartTimeMs;
        endTimeMs = savedEndTimeMs;
        updateRightDimmed();
        updateLeftDimmed();
        updateFrameBorderColor();
        updateTimeViews();
    }

    /**
     * Receives times in milliseconds whenever the matching handle moves after metadata is loaded,
     * including on touch down and up.
     */
    public interface OnRangeChangeListener {
        void onStartChanged(long startTimeMs);
        void onEndChanged(long endTimeMs);
    }
}
