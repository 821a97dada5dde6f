/*
 * Custom toolbar that inflates a layout with a title area, a spinner arrow, a left cancel icon and
 * a right done icon and text, binds them with ButterKnife, and forwards taps to a ToolBarListener.
 * Every constructor runs setUp, which binds the fields before attaching click listeners that use
 * them. Callers hide either side button by passing -1 to its setter, and switch between a dark
 * look and a light look with setStyle. The listener must be set before any tap, because each
 * handler calls it without a null check.
 */
package com.peldatia.bandpix.features.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peldatia.bandpix.R;

public class CollageToolBar extends Toolbar {

    /**
     * Chooses one of the two fixed sets of colors and icons that setStyle applies.
     */
    public enum Style {
        BLACK,
        WHITE
    }

    /**
     * Clickable title area; a tap on it is reported as onTitleClick.
     */
    @BindView(R.id.collage_tool_title)
    View mTitle;
    @BindView(R.id.collage_tool_title_text)
    TextView mTitleText;
    @BindView(R.id.collage_tool_title_spin)
    ImageView mTitleSpin;
    @BindView(R.id.collage_tool_left)
    ImageView mCancel;
    @BindView(R.id.collage_tool_right)
    ImageView mDone;
    @BindView(R.id.collage_tool_right_text)
    TextView mDoneText;
    private View rootView;
    private ToolBarListener touchListener;

    public CollageToolBar(Context context) {
        super(context);
        setUp();
    }

    public CollageToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public CollageToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    private void setUp() {
        setContentInsetsAbsolute(0, 0);
        setNavigationIcon(null);

        rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_collage_toolbar, this, false);
        // Fills the annotated fields from views inside rootView, which is still detached at this
        // point; it has to come before the listeners below, which use those fields.
        ButterKnife.bind(this, rootView);

        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                touchListener.onCancel();
            }
        });

        mTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                touchListener.onTitleClick();
            }
        });

        mDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                touchListener.onDoneClick();
            }
        });

        // The done icon and the done text both report onDoneClick, so the listener does not need
        // to know which one is showing.
        mDoneText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                touchListener.onDoneClick();
            }
        });
        addView(rootView);
    }

    public void setTouchListener(ToolBarListener listener) {
        this.touchListener = listener;
    }

    /**
     * -1 hides the button, and any other value is shown as its icon resource; for example,
     * setLeftButton(-1) sets mCancel to GONE.
     */
    public void setLeftButton(int resId) {
        if (resId == -1) {
            mCancel.setVisibility(GONE);
        } else {
            mCancel.setVisibility(VISIBLE);
            mCancel.setImageResource(resId);
        }
    }

    /**
     * Selecting the TextView is what starts marquee scrolling when the layout sets it to marquee;
     * false stops the scrolling.
     */
    public void setMarque(boolean marque) {
        mTitleText.setSelected(marque);
    }

    public void setRightButton(int resId) {
        if (resId == -1) {
            mDone.setVisibility(GONE);
        } else {
            mDone.setVisibility(VISIBLE);
            mDone.setImageResource(resId);
        }
    }

    /**
     * Uses resId as a string resource for the text; -1 hides the text instead.
     */
    public void setRightText(int resId) {
        if (resId == -1) {
            mDoneText.setVisibility(GONE);
        } else {
            mDoneText.setVisibility(VISIBLE);
            mDoneText.setText(resId);
        }
    }

    public void setStyle(Style style) {
        // A null style is ignored and leaves the current look unchanged.
        if (style == null) {
            return;
        }

        float alpha = 0;
        // The divider is looked up by id here rather than bound, and its alpha is set only after
        // one of the known styles has been applied.
        View divider = rootView.findViewById(R.id.collage_tool_divider);

        switch (style) {
            case BLACK:
                rootView.setBackgroundColor(Color.parseColor("#000000"));
                mTitleText.setTextColor(Color.parseColor("#efefef"));
                mTitleSpin.setImageResource(R.drawable.btn_title_arrow_down_2);
                mCancel.setImageResource(R.drawable.btn_actionbar_close_2);
                // BLACK shows the divider fully opaque, while WHITE uses 0.28 alpha.
                alpha = 1f;
                break;

            case WHITE:
                rootView.setBackgroundColor(Color.parseColor("#fbfbfb"));
                mTitleText.setTextColor(Color.parseColor("#2b2d34"));
                mTitleSpin.setImageResource(R.drawable.btn_title_arrow_down);
                mCancel.setImageResource(R.drawable.btn_actionbar_close);
                alpha = 0.28f;
                break;

            default:
                // Any other value leaves the divider as it is.
                return;
        }
        divider.setAlpha(alpha);
    }

    @Override
    public void setTitle(int resId) {
        mTitleText.setText(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleText.setText(title);
    }

    public void setTitleSpin(boolean visible) {
        // GONE removes the arrow from the layout rather than only hiding it.
        mTitleSpin.setVisibility(visible ? VISIBLE : GONE);
    }

    public interface ToolBarListener {
        void onTitleClick();

        void onCancel();

        void onDoneClick();
    }
}
