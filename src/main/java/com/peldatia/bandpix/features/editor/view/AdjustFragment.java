/*
 * Lets the user tune seven image adjustments with one shared seek bar, where each button picks
 * which filter of a FilterStack the bar drives. The adjusters are built lazily from the stack that
 * Callback supplies, either through setCallback or through onAttach when the host implements it,
 * so the callback must be set before the view is created. Seek bar drags write straight into the
 * selected filter and also feed a subject debounced at 100 ms, which then calls
 * onAdjustmentChanged. commitAdjustments saves the current values as baselines, and onCancel rolls
 * every filter back to them.
 */
package com.peldatia.bandpix.features.editor.view;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import butterknife.OnClick;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.camera.filter.FilterAdjuster;
import com.peldatia.bandpix.features.camera.filter2.FilterStack;
import com.peldatia.bandpix.features.editor.panel.AbstractEditorPanel;
import com.peldatia.bandpix.features.view.CustomSeekBar;

import java.util.concurrent.TimeUnit;

public class AdjustFragment extends AbstractEditorPanel implements SeekBar.OnSeekBarChangeListener {
    /**
     * Disposed in onDestroy so the debounced stream stops calling the callback once the fragment
     * is gone.
     */
    private Disposable progressSubscription;
    /**
     * Created only in onViewCreated, after a callback is known; onProgressChanged pushes every
     * user drag into it.
     */
    private PublishSubject<Integer> progressSubject;

    @BindView(R.id.adjust_progress)
    CustomSeekBar mProgressBar;

    @BindView(R.id.adjust_seekbar_title)
    TextView mTxtvSeekbarTitle;

    @BindView(R.id.adjust_seekbar_content)
    TextView mTxtvSeekbarContent;

    /**
     * Keyed by button view id and filled once by getAdjusters.
     */
    private SparseArray<AdjustItem> adjusters;
    private FilterStack filterSet;
    private Callback callback;
    /**
     * The initial selection, which onViewCreated binds and highlights.
     */
    private int selectedId = R.id.adjust_whitebalance;

    /**
     * Pairs a filter with its seek bar range; the filter keeps progress on a 0 to 100 scale, and
     * the getters and setters convert between that and the 0 to max bar scale.
     */
    private static class AdjustItem {
        private FilterAdjuster filter;
        private int max;
        private int baseline;
        private boolean startFromMiddle;
        private int titleRes;

        public AdjustItem(FilterAdjuster filter, int max, boolean startFromMiddle, int titleRes) {
            this.filter = filter;
            this.max = max;
            // A centred item starts at half its range, e.g. max 200 gives 100, which bindAdjuster
            // shows as 0.
            this.baseline = startFromMiddle ? max / 2 : 0;
            this.startFromMiddle = startFromMiddle;
            this.titleRes = titleRes;
        }

        public void setBaseline(int baseline) {
            this.baseline = baseline;
        }

        public int getMax() {
            return max;
        }

        public int getProgress() {
            // The division runs first, so max 200 gives a factor of 2 and max 100 a factor of 1; a
            // filter at 75 reads back as 150 on a 200 bar.
            return max / 100 * this.filter.getProgress();
        }

        public void setProgress(int progress) {
            // Converts bar units to filter percent: 150 of 200 becomes 75, and 151 also becomes 75
            // under integer division, so it reads back as 150.
            this.filter.setProgress(progress * 100 / max);
        }

        public boolean isStartFromMiddle() {
            return startFromMiddle;
        }

        public int getBaseline() {
            return baseline;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    /**
     * Loads the item's range, current value and title into the shared bar and labels, so switching
     * items reuses one set of widgets.
     */
    private void bindAdjuster(AdjustItem item) {
        mProgressBar.setMax(item.getMax());
        mProgressBar.setProgress(item.getProgress());
        mTxtvSeekbarTitle.setText(item.getTitleRes());

        if (item.isStartFromMiddle()) {
            mProgressBar.setIsStartFromMiddle(true);
            // Centred items show the offset from the midpoint: on a 200 bar, 150 shows 50 and 40
            // shows -60.
            mTxtvSeekbarContent.setText(String.valueOf(item.getProgress() - item.getMax() / 2));
        } else {
            mProgressBar.setIsStartFromMiddle(false);
            mTxtvSeekbarContent.setText(String.valueOf(item.getProgress()));
        }
    }

    /**
     * Runs after 100 ms with no further drags; the value goes unused because onProgressChanged has
     * already written it into the filter.
     */
    private void onDebouncedProgress(Integer progress) throws Exception {
        callback.onAdjustmentChanged();
    }

    /**
     * Returns null until a FilterStack has been supplied; after that the same map is returned on
     * every call.
     */
    private SparseArray<AdjustItem> getAdjusters() {
        if(filterSet == null) return null;
        if( adjusters == null) {
            // The class lock makes concurrent first calls build the map only once.
            synchronized (AdjustFragment.class) {
                if( adjusters == null ) {
                    adjusters = new SparseArray<>();
                    adjusters.put(R.id.adjust_whitebalance, new AdjustItem(filterSet.getToneFilter(), 200, true, R.string.adjust_whitebalance));
                    adjusters.put(R.id.adjust_exposure, new AdjustItem(filterSet.getSharpenFilter(), 200, true, R.string.adjust_brightness));
                    adjusters.put(R.id.adjust_contrast, new AdjustItem(filterSet.getOverlayFilter(), 200, true, R.string.adjust_contrast));
                    // Blur, vignette and sharpen use a 0 to 100 range starting at 0; the other
                    // four use 0 to 200 centred at 100.
                    adjusters.put(R.id.adjust_blur, new AdjustItem(filterSet.getBlendFilter(), 100, false, R.string.adjust_blur));
                    adjusters.put(R.id.adjust_vignette, new AdjustItem(filterSet.getVignetteFilter(), 100, false, R.string.adjust_vignette));
                    adjusters.put(R.id.adjust_sharpen, new AdjustItem(filterSet.getSaturationFilter(), 100, false, R.string.adjust_sharpen));
                    adjusters.put(R.id.adjust_saturation, new AdjustItem(filterSet.getContrastFilter(), 200, true, R.string.adjust_saturation));
                }
            }
        }
        return adjusters;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Highlights the value label while the user is dragging.
        mTxtvSeekbarContent.setTextColor(ContextCompat.getColor(getContext(), R.color.seekbar_pressed_color));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mTxtvSeekbarContent.setTextColor(ContextCompat.getColor(getContext(), R.color.seekbar_released_color));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
        // The stack must be cached before getAdjusters can build anything.
        filterSet = this.callback.getFilterSet();
    }

    @OnClick({R.id.adjust_whitebalance,
               R.id.adjust_exposure,
               R.id.adjust_contrast,
               R.id.adjust_blur,
               R.id.adjust_vignette,
               R.id.adjust_sharpen,
               R.id.adjust_saturation})
    public void onAdjusterClicked(View v) {
        // Stored first so bindAdjuster and the highlight loop below both see the new selection.
        selectedId = v.getId();
        SparseArray<AdjustItem> adjusters = getAdjusters();
        AdjustItem item = adjusters.get(selectedId);
        // The blur filter's adjuster gets the callback's current aspect ratio every time blur is
        // selected.
        if(v.getId() == R.id.adjust_blur) {
            ((FilterAdjuster.BlurAdjuster) filterSet.getBlendFilter().getAdjuster()).setAspectRatio(callback.getAspectRatio());
        }
        bindAdjuster(item);

        // Marks only the selected button; each button is found in the activity by its map key.
        for (int i = 0; i < adjusters.size(); ++i) {
            View adjuster = getActivity().findViewById(adjusters.keyAt(i));
            if (adjusters.keyAt(i) == selectedId) {
                adjuster.setSelected(true);
            } else {
                adjuster.setSelected(false);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that implements Callback becomes the callback automatically; otherwise
        // setCallback has to be called.
        if (context instanceof AdjustFragment.Callback) {
            setCallback((AdjustFragment.Callback) context);
        }
    }

    /**
     * Also refreshes the bar and label for the selected item and notifies the callback right away,
     * without the debounce.
     */
    public void onCancel() {
        // Restore every adjuster to its last committed baseline
        SparseArray<AdjustItem> adjusters = getAdjusters();
        for (int i = 0; i < adjusters.size(); ++i) {
            AdjustItem item = adjusters.get(adjusters.keyAt(i));
            // The baseline is in bar units, so setProgress converts it back to filter percent.
            item.setProgress(item.getBaseline());
        }
        AdjustItem item = adjusters.get(selectedId);
        mProgressBar.setProgress(item.getProgress());
        if (item.isStartFromMiddle()) {
            mTxtvSeekbarContent.setText(String.valueOf(item.getProgress() - item.getMax() / 2));
        } else {
            mTxtvSeekbarContent.setText(String.valueOf(item.getProgress()));
        }
        callback.onAdjustmentChanged();
    }

    @Override
    public void onDestroy() {
        if(progressSubscription != null && !progressSubscription.isDisposed()) {
            progressSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls from bindAdjuster and onCancel also reach this listener,
        // but they are skipped here so the filters are written only from user input.
        if (fromUser) {
            AdjustItem item = getAdjusters().get(selectedId);
            item.setProgress(progress);

            if (item.isStartFromMiddle()) {
                // Centred items show the value read back from the filter, after rounding; the
                // others show the raw bar value.
                mTxtvSeekbarContent.setText(String.valueOf(item.getProgress() - item.getMax() / 2));
            } else {
                mTxtvSeekbarContent.setText(String.valueOf(progress));
            }

            // A drag emits many values, and the debounce collapses them into one
            // onAdjustmentChanged.
            progressSubject.onNext(progress);
        }
    }



    /**
     * Implemented by the host to supply the filter stack, re-render after a change, and give the
     * image aspect ratio for blur.
     */
    public interface Callback {
        FilterStack getFilterSet();

        void onAdjustmentChanged();

        float getAspectRatio();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SparseArray<AdjustItem> adjusters = getAdjusters();
        // Without a callback the adjusters are null, so the panel is left with no listener and no
        // subject.
        if (callback == null) return;
        bindAdjuster(adjusters.get(selectedId));
        // Run as a click so the button highlight and the blur aspect ratio are set up as well as
        // the bar.
        onAdjusterClicked(getView().findViewById(selectedId));

        mProgressBar.setOnSeekBarChangeListener(this);

        progressSubject = PublishSubject.create();
        // RxJava's debounce waits on its computation scheduler, so observeOn moves the callback
        // back onto the Android main thread.
        progressSubscription = progressSubject
                .debounce(100L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDebouncedProgress);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_adjust_tools;
    }

    /**
     * Makes the current values the point that onCancel restores; baselines are stored in bar
     * units.
     */
    public void commitAdjustments() {
        SparseArray<AdjustItem> items = getAdjusters();
        for(int i = 0; i < items.size(); ++i) {
            AdjustItem item = items.get(items.keyAt(i));
            item.setBaseline(item.getProgress());
        }
    }
}
