/*
 * Lays out a list of views as fixed-size square cells, page by page, inside a ViewPager with a row
 * of page indicator images. onSizeChanged derives how many columns and rows fit and the spacing
 * between them; setGridList then slices the list into pages of columns times rows views, builds
 * one FrameLayout per page and hands the pages to a ViewPagerAdapter. Indicator children beyond
 * the page count are hidden and the one for the selected page is marked selected. A list given
 * before the size is known is stored and paged when onSizeChanged runs.
 */
package com.peldatia.bandpix.features.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peldatia.bandpix.BandPixApplication;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.editor.util.LayoutUtils;
import com.peldatia.bandpix.util.ViewPagerAdapter;
import com.peldatia.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class GridPager extends LinearLayout implements  ViewPager.OnPageChangeListener {
    /**
     * Minimum gaps of 10dp decide how many cells fit; cells are 63dp. All three are computed once,
     * when the class loads, from the application context.
     */
    public static final int horizontalGap = DisplayUtils.dpToPx(BandPixApplication.getContext(), 10);
    public static final int verticalGap = DisplayUtils.dpToPx(BandPixApplication.getContext(), 10);
    public static final int cellSize = DisplayUtils.dpToPx(BandPixApplication.getContext(), 63);

    @BindView(R.id.sticker_viewpager) ViewPager mViewPager;
    @BindView(R.id.sticker_pageindicator) LinearLayout mPageIndicator;

    private ViewPagerAdapter pageAdapter;
    /**
     * Stay 0 until onSizeChanged runs, which makes setGridList only store its list.
     */
    private int columns;
    private int rows;

    private List<View> gridList;
    private int horizontalSpacing;
    private int verticalSpacing;

    public GridPager(Context context) {
        super(context);
        initLayout();
    }

    public GridPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public GridPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GridPager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
    }

    private void initLayout() {
        inflate(getContext(), R.layout.layout_gridpager, this);
        ButterKnife.bind(this);
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * Places views row-major. Example with 3 columns and step s = cellSize + horizontalSpacing:
     * views go to x 0, s, 2s, and the fourth wraps to x 0 one row down at cellSize +
     * verticalSpacing.
     */
    private View createPage(List<View> pageGridList) {
        FrameLayout pageLayout = new FrameLayout(getContext());
        // Touches are not split across cells, so a multi-touch gesture goes to one child only.
        pageLayout.setMotionEventSplittingEnabled(false);

        int dx = 0;
        int dy = 0;
        int c = 0;
        for (View v : pageGridList) {
            if (c == columns) {
                dy = dy + cellSize + verticalSpacing;
                dx = 0;
                c = 0;
            } else if (c > 0) {
                dx = dx + cellSize + horizontalSpacing;
            }
            pageLayout.addView(v);
            LayoutUtils.setPositionAndSize(v, dx, dy, cellSize, cellSize);
            c++;
        }

        return pageLayout;
    }

    /**
     * The indicator count is fixed by the inflated layout; pages beyond that count get no
     * indicator.
     */
    private void updateIndicators() {
        if (pageAdapter == null) return;

        for (int child = 0; child < mPageIndicator.getChildCount(); child++) {
            ImageView pageIndicator = (ImageView) mPageIndicator.getChildAt(child);
            if (child < pageAdapter.getCount()) {
                pageIndicator.setVisibility(View.VISIBLE);
            } else {
                pageIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    /**
     * Also called directly from setGridList with 0 when new pages are set.
     */
    @Override
    public void onPageSelected(int i) {
        int child = 0;
        for (; child < mPageIndicator.getChildCount(); child++) {
            ImageView pageIndicator = (ImageView) mPageIndicator.getChildAt(child);

            if (child == i) {
                pageIndicator.setSelected(true);
            } else {
                pageIndicator.setSelected(false);
            }
            pageIndicator.invalidate();
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example in px with cellSize 126 and gap 20: width 700 gives (700 - 126) / 146 = 3, plus
        // 1, so 4 columns; usedWidth 504 leaves (700 - 504) / 3 = 65 px between columns.
        int actualWidth = mViewPager.getMeasuredWidth() - mViewPager.getPaddingLeft() - mViewPager.getPaddingRight();
        int actualHeight = mViewPager.getMeasuredHeight() - mViewPager.getPaddingTop() - mViewPager.getPaddingBottom();
        columns = (int) Math.floor((actualWidth - cellSize) / (cellSize + horizontalGap)) + 1;
        rows = (int) Math.floor((actualHeight - cellSize) / (cellSize + verticalGap)) + 1;
        int usedWidth = cellSize * columns;
        int usedHeight = cellSize * rows;
        // When only one column or row fits, the spacing in that direction is 0.
        horizontalSpacing = columns > 1 ? (actualWidth - usedWidth) / (columns - 1) : 0;
        verticalSpacing = rows > 1 ? (actualHeight - usedHeight) / (rows - 1) : 0;
        // Pages are built only when there is no adapter yet, so later size changes keep the pages
        // built for the earlier size.
        if (pageAdapter == null && gridList != null) setGridList(gridList);
    }

    /**
     * Null or empty input is ignored and the previous pages stay. Before onSizeChanged the list is
     * kept and the pages are built once the size is known. Example: 23 views with gridSize
     * 10 give pages of 10, 10 and 3.
     */
    public void setGridList(List<View> gridList) {
        if (gridList == null || gridList.isEmpty()) return;
        this.gridList = gridList;
        if (columns * rows == 0) return;
        ArrayList<View> pages = new ArrayList<>();
        int gridSize = columns * rows;
        int startIndex = 0;

        // Each page is a subList view over the caller's list, e.g. 23 views with 12 per page give
        // 0..12, 12..23.
        while (startIndex < this.gridList.size()) {
            int endIndex = startIndex + gridSize;
            int finalIndex = Math.min(endIndex, this.gridList.size());
            List<View> pageGridList = this.gridList.subList(startIndex, finalIndex);
            View pageLayout = createPage(pageGridList);
            pages.add(pageLayout);
            startIndex = endIndex;
        }

        // A new adapter every call; the indicators and selection are reset to page 0.
        pageAdapter = new ViewPagerAdapter(pages);
        mViewPager.setAdapter(pageAdapter);
        updateIndicators();
        onPageSelected(0);
    }
}
