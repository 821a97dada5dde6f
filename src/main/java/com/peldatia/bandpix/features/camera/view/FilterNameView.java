/*
 * Shows one item for each FilterType in a horizontal strip. Each item has a name and a thumbnail
 * made from one drawable passed through that filter's transformation. highlightItem sets
 * selectedIndex, colours the item's name, centres the item and reports its FilterType tag with an
 * initializing flag to a FilterNameChangeListener. Callers clear the previous item's colour before
 * calling it. Item margins are set in runnables posted after each item is added, because they need
 * measured widths, and the first item is highlighted there. setItemColors changes both text
 * colours for every item at any time.
 */
package com.peldatia.bandpix.features.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.camera.filter.FilterProcessor.FilterType;
import com.peldatia.bandpix.features.camera.view.base.HorizontalScrollNotifyView;
import com.peldatia.util.DisplayUtils;
import com.peldatia.util.image.FilterTransformation;
import com.peldatia.util.image.ProfileImageTransform;

public class FilterNameView extends RelativeLayout {
    public interface FilterNameChangeListener {
        /**
         * initializing is true when the first item's posted setup highlights it, or when a caller
         * passes true to selectFilter.
         */
        void onFilterSelected(FilterType filterType, boolean initializing);
    }

    private FilterNameChangeListener filterListener;
    private int selectedIndex = 0;
    /**
     * These are colour resource ids, resolved through ContextCompat each time a colour is applied.
     */
    private int selectedColorRes = R.color.camera_default_filter_selected_color;
    private int unselectedColorRes = R.color.camera_default_filter_unselected_color;

    @BindView(R.id.scrollview_filter_name)
    HorizontalScrollNotifyView mScrollViewFilterName;

    @BindView(R.id.layout_filter_name)
    LinearLayout mLayoutFilterName;

    public FilterNameView(Context context) {
        super(context);
        init();
    }

    public FilterNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void applyUnselectedColor(View view) {
        TextView tv = (TextView) view.findViewById(R.id.item_filter_list_txtv);
        tv.setTextColor(ContextCompat.getColor(getContext(), unselectedColorRes));
    }

    /**
     * Finds targetView among the children to set selectedIndex; if it is not a child, the index
     * stays unchanged but the item is still coloured and scrolled. The scroll centres it: with a
     * scroll width of 1000 and an item at left 1300 with width 200, the target is 900.
     */
    private void highlightItem(View targetView, boolean initializing) {
        for (int i = 0; i < mLayoutFilterName.getChildCount(); i++) {
            if (mLayoutFilterName.getChildAt(i) == targetView) {
                selectedIndex = i;
            }
        }

        TextView tv = (TextView) targetView.findViewById(R.id.item_filter_list_txtv);
        tv.setTextColor(ContextCompat.getColor(getContext(), selectedColorRes));

        int paddingLeft = (mScrollViewFilterName.getWidth() / 2) - (targetView.getWidth() / 2);
        int newScrollPressedView = targetView.getLeft() - paddingLeft;
        mScrollViewFilterName.smoothScrollTo(newScrollPressedView, 0);

        Object tag = targetView.getTag();
        if (filterListener != null && tag != null && tag instanceof FilterType) {
            filterListener.onFilterSelected((FilterType) tag, initializing);
        }
    }

    /**
     * Stores the new resource ids and recolours every item straight away, giving the selected
     * colour only at selectedIndex.
     */
    public void setItemColors(int selectedColorRes, int unselectedColorRes) {
        this.selectedColorRes = selectedColorRes;
        this.unselectedColorRes = unselectedColorRes;

        for (int i = 0; i < mLayoutFilterName.getChildCount(); i++) {
            View view = mLayoutFilterName.getChildAt(i);
            TextView tv = (TextView) view.findViewById(R.id.item_filter_list_txtv);

            if (selectedIndex == i) {
                tv.setTextColor(ContextCompat.getColor(getContext(), selectedColorRes));
            } else {
                tv.setTextColor(ContextCompat.getColor(getContext(), unselectedColorRes));
            }
        }
    }

    public void init() {
        inflate(getContext(), R.layout.layout_filter_name, this);
        ButterKnife.bind(this);

        for (final FilterType type : FilterType.values()) {
            final LinearLayout item = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_filter_list, null);
            final ImageView imgView = (ImageView) item.findViewById(R.id.item_filter_list_imgv);
            final TextView textView = (TextView) item.findViewById(R.id.item_filter_list_txtv);

            // Every thumbnail comes from the same drawable, passed through FilterTransformation
            // for this type and then through ProfileImageTransform.
            Glide.with(getContext())
                    .load(R.drawable.btn_camera_filter_img)
                    .transform(new FilterTransformation(getContext(), type), new ProfileImageTransform(getContext()))
                    .into(imgView);

            textView.setText(getContext().getString(type.getNameResId()));
            item.setTag(type);
            applyUnselectedColor(item);

            // The previous item is cleared using selectedIndex before highlightItem moves the
            // index to the tapped item.
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = mLayoutFilterName.getChildAt(selectedIndex);
                    applyUnselectedColor(view);
                    highlightItem(v, false);
                }
            });

            mLayoutFilterName.addView(item);

            // Deferred through the message queue so the item and image widths are read after init
            // returns, not while they are still unmeasured.
            mLayoutFilterName.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    lp.gravity = Gravity.CENTER_VERTICAL;

                    int rightMargin = DisplayUtils.dpToPx(getContext(), 20); // right margin
                    lp.leftMargin = 0;
                    lp.rightMargin = rightMargin;

                    // Half the extra width the item has beyond its image is taken off both
                    // margins, so the 20dp gap falls between images. For example, a 100px item
                    // with a 60px image gives 20, so the left margin becomes -20px.
                    int adjust = (item.getWidth() - imgView.getWidth()) / 2;
                    if (adjust > 0) {
                        lp.leftMargin -= adjust;
                        lp.rightMargin -= adjust;
                    }

                    // The first item gets an extra 25dp lead. It is highlighted with initializing
                    // true only if selectedIndex is still 0, so an earlier selectFilter call to
                    // another filter is not overridden.
                    if (mLayoutFilterName.getChildAt(0) == item) { // first
                        lp.leftMargin += DisplayUtils.dpToPx(getContext(), 25);
                        if (selectedIndex == 0) {
                            highlightItem(item, true);
                        }
                    }

                    // The last item's 20dp gap is replaced by a 25dp end margin, still reduced by
                    // adjust.
                    if (mLayoutFilterName.getChildAt(FilterType.values().length - 1) == item) { // last
                        lp.rightMargin = DisplayUtils.dpToPx(getContext(), 25) - adjust;
                    }

                    item.setLayoutParams(lp);
                }
            });
        }

        mScrollViewFilterName.setOnScrollChangeListener(new HorizontalScrollNotifyView.ScrollListener() {
            @Override
            public void onScrolled(int scrollX, int scrollY) {
            }

            @Override
            public void onScrollStopped() {
            }
        });
    }

    /**
     * A null filter is ignored. The index is the filter's position in FilterType.values(), which
     * matches the child order because init adds one item per value in that order.
     */
    public void selectFilter(FilterType filter, boolean initializing) {
        if (filter != null) {
            View current = mLayoutFilterName.getChildAt(selectedIndex);
            FilterType[] filters = FilterType.values();

            for (int i = 0; i < filters.length; i++) {
                if (filter.equals(filters[i])) {
                    selectedIndex = i;
                }
            }

            View selected = mLayoutFilterName.getChildAt(selectedIndex);

            if (current != null) {
                applyUnselectedColor(current);
            }

            if (selected != null) {
                highlightItem(selected, initializing);
            }
        }
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public void setOnFilterNameChangeListener(FilterNameChangeListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * Returns false at the last item, where getChildAt gives null. highlightItem updates
     * selectedIndex.
     */
    public boolean moveToNext() {
        View currentView = mLayoutFilterName.getChildAt(selectedIndex);
        View targetView = mLayoutFilterName.getChildAt(selectedIndex + 1);

        if (currentView == null || targetView == null)
            return false;

        applyUnselectedColor(currentView);
        highlightItem(targetView, false);
        return true;
    }

    /**
     * At index 0, the target index is -1 and getChildAt returns null, so this returns false.
     */
    public boolean moveToPrevious() {
        View currentView = mLayoutFilterName.getChildAt(selectedIndex);
        View targetView = mLayoutFilterName.getChildAt(selectedIndex - 1);

        if (currentView == null || targetView == null)
            return false;

        applyUnselectedColor(currentView);
        highlightItem(targetView, false);
        return true;
    }

    /**
     * Posted so the selected item's width and position have been laid out before the same centring
     * calculation as highlightItem runs.
     */
    public void scrollToSelected() {
        post(new Runnable() {
            @Override
            public void run() {
                View pressedView = mLayoutFilterName.getChildAt(selectedIndex);
                int paddingLeft = (mScrollViewFilterName.getWidth() / 2) - (pressedView.getWidth() / 2);
                int newScrollPressedView = pressedView.getLeft() - paddingLeft;
                mScrollViewFilterName.smoothScrollTo(newScrollPressedView, 0);
            }
        });
    }
}
