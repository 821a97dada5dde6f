/*
 * Shows one page of a PagerAdapter at a time inside a frame, creating a page only when it is first
 * requested and keeping it after that, keyed by position. setCurrentItem creates the target page
 * if needed, marks it selected and every other created page unselected, and reports it to the
 * adapter as the primary item. The adapter adds page views as children, and onViewAdded matches
 * each one to its holder through isViewFromObject, so a page's fade waits until its view is known.
 * Fading goes through PageFader, where transformer position 0 means fully shown and 1 means
 * hidden. An adapter must be set before a page is requested or layout runs, because onLayout calls
 * setCurrentItem.
 */
package com.peldatia.bandpix.features.view;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 *
 * - 기본적인 역할은 페이드 transformer 를 가진 view pager 와 같습니다.
 * - 모든 아이템을 메모리에 올리지 않습니다. 요청된 페이지만 만들어 메모리에 올립니다.
 *
 */
public class FragmentSwitcher extends FrameLayout {

    /**
     * Registered on each adapter in setAdapter; both of its callbacks forward to onAdapterChanged.
     */
    private AdapterObserver adapterObserver = new AdapterObserver();
    private PagerAdapter mAdapter;
    /**
     * Entries are added only by ensurePageHolder and are dropped all at once when setAdapter
     * replaces the adapter.
     */
    private SparseArray<PageHolder> pageHolders = new SparseArray<PageHolder>();
    /**
     * -1 means no page is chosen yet, so the first onLayout picks position 0.
     */
    private int currentItem = -1;
    /**
     * Compared with a holder's selected flag in update: with false, a view is brought to the front
     * when it becomes selected; with true, when it becomes unselected.
     */
    private boolean selectedOnTop = false;
    private ViewPager.PageTransformer pageTransformer = new PageFader();
    /**
     * One-shot: setCurrentItem reads it for the next real change and then resets it to false.
     */
    private boolean animateOnSet = false;

    public FragmentSwitcher(Context context) {
        super(context);
    }

    public FragmentSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragmentSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FragmentSwitcher(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private PageHolder getPageHolder(int position) {
        return pageHolders.get(position);
    }

    /**
     * Returns at once when a holder exists, so each position is instantiated at most once. The
     * instantiate call sits between startUpdate and finishUpdate as the PagerAdapter contract
     * requires; fragment-based adapters commit their transaction in finishUpdate, which is when
     * their page view gets added and onViewAdded can match it against the already stored item.
     */
    private void ensurePageHolder(int position) {
        PageHolder holder = getPageHolder(position);
        if (holder != null) return;

        PageHolder ph = new PageHolder();
        pageHolders.put(position, ph);

        mAdapter.startUpdate(this);
        {
            ph.position = position;
            ph.item = mAdapter.instantiateItem(this, position);
        }
        mAdapter.finishUpdate(this);
    }

    /**
     * Requires an existing holder; it marks the page unselected and asks for an animated change.
     */
    private void refreshPage(int position) {
        PageHolder ph = getPageHolder(position);
        ph.select(false, true);
    }

    public void setAnimateOnSet(boolean animate) {
        this.animateOnSet = animate;
    }

    /**
     * Creates the page if needed and leaves it unselected, without changing currentItem.
     */
    public void addPage(int position) {
        ensurePageHolder(position);
        refreshPage(position);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Called on both onChanged and onInvalidated of the adapter; empty here, so subclasses decide
     * what a data change means.
     */
    protected void onAdapterChanged() {
    }

    /**
     * Alpha is 1 minus the distance from 0, e.g. position 0.25 gives alpha 0.75; at exactly 0
     * alpha the view is made INVISIBLE so it stops drawing.
     */
    public static class PageFader implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            view.setAlpha(1.0f - Math.abs(position));
            view.setVisibility(view.getAlpha() == 0 ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass, but setCurrentItem returns early when the position is
        // unchanged, so in effect only the first layout, with currentItem -1, selects page 0.
        setCurrentItem(Math.max(0, currentItem));
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);

        // Holders are scanned in key order and the first whose item matches the child receives it.
        for (int i = 0; i < pageHolders.size(); i++) {
            int pos = pageHolders.keyAt(i);
            PageHolder ph = pageHolders.get(pos);

            if (mAdapter.isViewFromObject(child, ph.item)) {
                ph.setView(child);
                break;
            }
        }
    }

    public void setAdapter(PagerAdapter adapter) {
        // Cleanup of the old adapter: each created page below its current count is destroyed in
        // one update batch, holders are cleared and currentItem goes back to -1 so the next layout
        // selects page 0 again. The new adapter must be non-null.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(adapterObserver);

            // XXX 여기는 뒷정리.
            mAdapter.startUpdate(this);
            for (int i = 0; i < mAdapter.getCount(); i++) {
                PageHolder ph = pageHolders.get(i);
                if (ph != null) {
                    mAdapter.destroyItem(this, ph.position, ph.item);
                }
            }
            mAdapter.finishUpdate(this);

            pageHolders.clear();
            currentItem = -1;
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(adapterObserver);
    }

    /**
     * Example: with page 0 current, setCurrentItem(2) creates the holder for 2, selects it,
     * unselects 0 and makes 2 the adapter's primary item.
     */
    public void setCurrentItem(int position) {
        if (currentItem == position) return;

        // Read after the equality check, so a call for the page already shown leaves the flag set
        // for the next change.
        boolean animate = animateOnSet;
        animateOnSet = false;

        ensurePageHolder(position);

        for (int i = 0; i < pageHolders.size(); i++) {
            final int pos = pageHolders.keyAt(i);
            final PageHolder ph = pageHolders.get(pos);

            if (pos == position) {
                ph.select(true, animate);
                mAdapter.setPrimaryItem(this, position, ph.item);
            } else {
                ph.select(false, animate);
            }
        }

        currentItem = position;
    }

    /**
     * Visual state of one created page; selection changes are recorded first and applied to the
     * view once it exists.
     */
    private class PageHolder {
        public int position;
        public Object item;
        private View view;
        private boolean selected = false;
        private boolean animate = false;
        /**
         * Set by select; update does nothing until it is true and a view is attached, so a select
         * made before the view arrives is applied later by setView.
         */
        private boolean needsUpdate;
        /**
         * Runs from 1 to 0: start moves the page toward shown (0), reverse toward hidden (1), and
         * each frame passes the value to the transformer.
         */
        private ValueAnimator animator = ValueAnimator.ofFloat(1, 0);

        {
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator anim) {
                    float value = (Float) anim.getAnimatedValue();
                    pageTransformer.transformPage(view, value);
                }
            });
        }

        private void update() {
            if (view == null || !needsUpdate) return;
            needsUpdate = false;

            // Moving a view to the front reorders the frame's children, which changes which page
            // draws on top.
            if (selected != selectedOnTop) {
                view.bringToFront();
            }

            if (animate) {
                pageTransformer.transformPage(view, selected ? 0 : 1);
            } else {
                if (selected) {
                    animator.start();
                } else {
                    animator.reverse();
                }
            }
        }

        public void setView(View v) {
            if (view == v) return;
            view = v;
            update();
        }

        public void select(boolean sel, boolean anim) {
            // Without a view, repeated calls are still recorded so the latest state waits for
            // setView; with a view, the same selection is ignored.
            if (view != null) {
                if (selected == sel) return;
            }
            selected = sel;
            animate = anim;
            needsUpdate = true;

            update();
        }
    }

    private class AdapterObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            FragmentSwitcher.this.onAdapterChanged();
        }

        @Override
        public void onInvalidated() {
            FragmentSwitcher.this.onAdapterChanged();
        }
    }


}
