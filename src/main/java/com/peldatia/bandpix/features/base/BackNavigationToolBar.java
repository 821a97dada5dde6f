/*
 * Replaces the standard Toolbar content with an inflated layout that holds a title, a back icon
 * and an underline, and lets callers add icon buttons along the right edge. Every constructor runs
 * setUp, which clears the insets, the navigation icon and the built-in title before adding the
 * custom view, so the custom fields exist before any setter runs. Taps on the back icon, and calls
 * to navigateBack, go to the BackListener given to setBackListener, which must be set before
 * either happens. Added icons are chained from right to left through hasRightItem and lastItemId.
 */
package com.peldatia.bandpix.features.base;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.util.ViewIdGenerator;
import com.peldatia.util.DisplayUtils;
import com.jakewharton.rxbinding2.view.RxView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class BackNavigationToolBar extends Toolbar {

    private BackListener mBackListener;
    private TextView mTitleView;
    private String mTitle;
    private RelativeLayout mRootLayout;
    /**
     * Becomes true once the first icon is pinned to the right edge; each later icon is placed to
     * the left of lastItemId instead.
     */
    private boolean hasRightItem = false;
    private int lastItemId = -1;

    public BackNavigationToolBar(Context context) {
        super(context);
        setUp();
    }

    public BackNavigationToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public BackNavigationToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    private void setUp() {
        setContentInsetsAbsolute(0, 0);
        setNavigationIcon(null);
        // Calling super reaches Toolbar's CharSequence overload. A plain setTitle(null) would pick
        // this class's String overload, which writes to mTitleView before it has been found.
        super.setTitle(null);

        // Inflated with attachToRoot false and attached explicitly by the addView call at the end
        // of setUp.
        View mContentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_back_toolbar, this, false);
        mUnderlineView = mContentView.findViewById(R.id.toolbar_underline);
        mRootLayout = (RelativeLayout) mContentView.findViewById(R.id.back_toolbar_root);
        mTitleView = (TextView) mContentView.findViewById(R.id.title);
        mCancelView = (ImageView) mContentView.findViewById(R.id.cancel);
        mCancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throws NullPointerException if no BackListener has been set.
                mBackListener.onBack();
            }
        });
        addView(mContentView);
    }

    /**
     * Returns the generated id of the new icon so callers can pass it to setChildVisibility later.
     * The first call pins its icon to the parent's right with a 3dp top margin and a 7dp right
     * margin (3 plus 4); the second call places its icon to the left of the first, with a 3dp
     * right margin.
     */
    public int addIconButton(final int iconResId, final OnClickListener listener) {
        final ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(iconResId);
        imageView.setId(ViewIdGenerator.generateViewId());
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DisplayUtils.dpToPx(getContext(), 3);
        layoutParams.rightMargin = DisplayUtils.dpToPx(getContext(), 3);
        if (!hasRightItem) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.rightMargin += DisplayUtils.dpToPx(getContext(), 4);
            hasRightItem = true;
        } else {
            layoutParams.addRule(RelativeLayout.LEFT_OF, lastItemId);
        }
        imageView.setLayoutParams(layoutParams);
        // Clicks are throttled to the first one per second on the main thread, so a quick double
        // tap calls the listener only once.
        RxView.clicks(imageView)
                .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        listener.onClick(imageView);
                    }
                });
        // Recorded after the rule above is set, so the next icon is placed to the left of this
        // one.
        lastItemId = imageView.getId();
        mRootLayout.addView(imageView);
        return imageView.getId();
    }

    public void setBackListener(BackListener backListener) {
        this.mBackListener = backListener;
    }

    /**
     * Looks only under mRootLayout; an id that is not found there gives null, and setVisibility
     * then throws.
     */
    public void setChildVisibility(int viewId, int visible) {
        View view = mRootLayout.findViewById(viewId);
        view.setVisibility(visible);
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void navigateBack() {
        mBackListener.onBack();
    }

    private ImageView mCancelView;

    public void setBackIcon(int backIconRes) {
        this.mCancelView.setImageResource(backIconRes);
    }

    private View mUnderlineView;

    @Override
    public void setBackgroundColor(int color) {
        // Colors the custom root layout rather than the Toolbar itself, clearing its background
        // drawable first, and makes the underline visible.
        this.mUnderlineView.setVisibility(View.VISIBLE);
        mRootLayout.setBackgroundResource(0);
        mRootLayout.setBackgroundColor(color);
    }

    @Override
    public void setTitle(int resId) {
        // Stores the resolved string so that getTitle returns text rather than the resource id.
        mTitle = getContext().getString(resId);
        mTitleView.setText(mTitle);
    }

    public void setTitle(String title) {
        mTitle = title;
        mTitleView.setText(mTitle);
    }

    public void setTitleSize(int size) {
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    @Override
    public void setTitleTextColor(int textColorRes) {
        // The value is passed to TextView.setTextColor, so it is used as a color, not looked up as
        // a resource.
        mTitleView.setTextColor(textColorRes);
    }

    public interface BackListener {
        void onBack();
    }
}
