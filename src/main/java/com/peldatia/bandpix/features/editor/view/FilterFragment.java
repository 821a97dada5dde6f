/*
 * Builds a horizontal strip with one thumbnail item per FilterType and keeps exactly one of them
 * selected. Taps, left/right swipes on the fragment's root view and the public setFilter and
 * moveFilterBy calls all go through applyFilter. applyFilter updates the item highlight,
 * optionally animates the filter name label, scrolls the chosen item into view and reports the
 * choice to the listener. The items must exist before any selection is applied, because
 * applyFilter finds them by tag, so setupFilters runs from onViewCreated and selects DEFAULT last.
 */
package com.peldatia.bandpix.features.editor.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BaseFragment;
import com.peldatia.bandpix.features.camera.filter.FilterProcessor.FilterType;
import com.peldatia.util.DisplayUtils;
import com.peldatia.util.GestureUtil;
import com.peldatia.util.image.FilterTransformation;
import com.peldatia.util.image.ProfileImageTransform;

public class FilterFragment extends BaseFragment {

    @BindView(R.id.filter_container)
    LinearLayout mFilterContainer;

    @BindView(R.id.tools)
    HorizontalScrollView mHorizontalScrollView;

    @BindView(R.id.txtv_filter_name_stage)
    TextView mFilterNameView;

    private FilterType selectedFilter;

    /**
     * Set by onAttach when the host implements FilterSelectListener, or replaced through
     * setFilterListener; it may be null.
     */
    private FilterSelectListener listener;

    private Animation slideRightToLeftAnim;
    private Animation slideLeftToRightAnim;

    public interface FilterSelectListener {
        void onFilterSelected(FilterType filter);
    }

    /**
     * One listener is shared by every item, so the clicked view is always a FilterItemView; a tap
     * always animates the name label.
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            applyFilter(((FilterItemView) v).getFilter(), true);
        }
    };

    private static class FilterItemView extends FrameLayout {

        private FilterType filter;

        private ImageView mImageView;

        private TextView nameText;

        private FilterItemView(Context context, FilterType filter) {
            super(context);

            this.filter = filter;
            // The FilterType tag is how applyFilter later finds this item with findViewWithTag, so
            // each filter must have exactly one item in the container.
            setTag(filter);

            LayoutInflater.from(getContext()).inflate(R.layout.item_filter_tools, this, true);

            mImageView = findViewById(R.id.editor_menu_filter_item_img);
            nameText = findViewById(R.id.editor_menu_filter_item_text);
        }

        public static FilterItemView create(Context context, FilterType filter) {
            FilterItemView itemView = new FilterItemView(context, filter);

            // Every thumbnail loads the same drawable; Glide applies this filter's transformation
            // first and then the profile transformation, in the order given.
            Glide.with(context)
                    .load(R.drawable.btn_menu_filter_img)
                    .transform(new FilterTransformation(context, filter),
                            new ProfileImageTransform(context))
                    .into(itemView.mImageView);

            itemView.nameText.setText(filter.getNameResId());

            return itemView;
        }

        public FilterType getFilter() {
            return filter;
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);

            if (selected) {
                nameText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_selected_color));
            } else {
                nameText.setTextColor(ContextCompat.getColor(getContext(), R.color.prime_white));
            }
        }
    }


    private void setupFilters() {
        // Items are added in declaration order, so child order matches ordinal order; moveFilterBy
        // and the label slide direction both rely on that.
        for (FilterType filter : FilterType.values()) {
            FilterItemView filterItem = FilterItemView.create(getContext(), filter);

            filterItem.setOnClickListener(filterClickListener);

            // Each item is 61dp wide with 5dp margins on both sides, so it takes 71dp of the row.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    DisplayUtils.dpToPx(getContext(), 61), ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = DisplayUtils.dpToPx(getContext(), 5);
            layoutParams.setMargins(margin, 0, margin, 0);

            mFilterContainer.addView(filterItem, layoutParams);
        }

        slideRightToLeftAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_to_left);
        slideLeftToRightAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_to_right);

        // The touch listener always returns true, so the root consumes every touch it receives
        // while the swipe detector still sees it. A left swipe moves to the next ordinal and a
        // right swipe moves to the previous one.
        getView().setOnTouchListener(new GestureUtil().new SwipeListener(getContext()) {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                super.onTouch(v, event);
                return true;
            }

            @Override
            public void onSwipeLeft() {
                moveFilterBy(1);
            }

            @Override
            public void onSwipeRight() {
                moveFilterBy(-1);
            }
        });

        // No item is selected yet, so this selects DEFAULT without touching the label but still
        // notifies a listener attached in onAttach.
        setFilter(FilterType.DEFAULT);
    }

    private void applyFilter(FilterType filter, boolean anim) {
        // Reselecting the current filter does nothing, so the listener is not notified again.
        if (filter == null || filter == selectedFilter) return;

        if (selectedFilter != null) {
            mFilterContainer.findViewWithTag(selectedFilter).setSelected(false);

            if (anim) {
                mFilterNameView.setText(filter.getNameResId());
                mFilterNameView.setAlpha(1f);
                mFilterNameView.clearAnimation();

                // Moving to a lower ordinal slides the label left to right. For example, going
                // from ordinal 3 to ordinal 1 uses slideLeftToRightAnim. Equal ordinals cannot
                // reach this point.
                if (selectedFilter.ordinal() > filter.ordinal()) {
                    mFilterNameView.startAnimation(slideLeftToRightAnim);
                } else {
                    mFilterNameView.startAnimation(slideRightToLeftAnim);
                }
            }
        }

        selectedFilter = filter;

        View selectedFilterView = mFilterContainer.findViewWithTag(selectedFilter);
        selectedFilterView.setSelected(true);
        scrollToFilterView(selectedFilterView);

        if (listener != null) listener.onFilterSelected(selectedFilter);
    }

    private void scrollToFilterView(View view) {
        if (!isFilterVisible(view)) {
            // The offset centres the item. With a 400px scroll view and a 100px item, the offset
            // is 150, so an item whose left edge is at 900 scrolls to 750.
            int offset = (mHorizontalScrollView.getWidth() / 2) - (view.getWidth() / 2);
            mHorizontalScrollView.smoothScrollTo(view.getLeft() - offset, 0);
        }
    }

    private boolean isFilterVisible(View view) {
        Rect scrollBounds = new Rect();
        mHorizontalScrollView.getDrawingRect(scrollBounds);
        float left = view.getX();
        float right = left + view.getWidth();
        // The comparisons are strict, so an item touching either visible edge counts as hidden and
        // triggers a scroll. At scroll 0, an item at x 0 is not visible.
        return scrollBounds.left < left && scrollBounds.right > right;
    }

    public void setFilterListener(FilterSelectListener listener) {
        this.listener = listener;
    }

    public void setFilter(FilterType filter) {
        applyFilter(filter, false);
    }

    public void moveFilterBy(int move) {
        // This does nothing before the first selection.
        if (selectedFilter == null) return;

        int filterNum = selectedFilter.ordinal() + move;

        // There is no wraparound. From the last ordinal a move of +1 equals values().length and is
        // ignored.
        if (filterNum >= 0 && filterNum < FilterType.values().length) {
            applyFilter(FilterType.fromOrdinal(filterNum), true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FilterSelectListener) {
            listener = (FilterSelectListener) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFilters();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_filter_tools;
    }

    public FilterType getSelectedFilter() {
        return selectedFilter;
    }

}
