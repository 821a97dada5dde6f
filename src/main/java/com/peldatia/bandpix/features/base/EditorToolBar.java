/*
 * Toolbar with two stacked bars: a main bar with cancel, title and save, and a sub bar with
 * cancel, title and done, with one bar shown at a time according to Mode. setUp builds both bars
 * hidden inside a RelativeLayout, so nothing appears until the first setMode call animates the
 * chosen bar to VISIBLE; later switches also animate the other bar to INVISIBLE. Every button asks
 * the ModeValidator whether its action may proceed and, if so, returns to EDIT_MAIN_MENU, so the
 * validator must be set before any tap. titleView points at the active bar's title, and setTitle
 * posts its text update.
 */
package com.peldatia.bandpix.features.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.util.AnimationHelper;
import com.jakewharton.rxbinding2.view.RxView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class EditorToolBar extends Toolbar {

    public enum Mode {
        EDIT_MAIN_MENU,
        EDIT_SUB_MENU
    }

    private View mainBar;
    private View subBar;
    private TextView mainCancel;
    private TextView subCancel;
    private TextView saveText;
    private ImageView saveIcon;
    /**
     * -1 means no save icon resource has been chosen; setSaveIcon and setMode read this value.
     */
    private int saveIconRes = -1;
    private TextView subDone;
    private TextView titleView;
    /**
     * Kept separately from titleView so that getTitle works before any bar is active.
     */
    private String title;

    private Mode mode;
    private RelativeLayout mRootView;
    /**
     * Must be set before any button is tapped, because each handler calls it without a null check.
     */
    private ModeValidator validator;

    /**
     * canLeaveMode gates both cancel buttons, canSave gates the save text and icon, and canFinish
     * gates the sub bar's done button.
     */
    public interface ModeValidator {
        boolean canLeaveMode(Mode from);

        boolean canSave();

        boolean canFinish();
    }

    public EditorToolBar(Context context) {
        super(context);
        setUp();
    }

    public EditorToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public EditorToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    private void setUp() {
        setContentInsetsAbsolute(0, 0);
        setNavigationIcon(null);
        super.setTitle(null);

        // The root is built in code and holds both bars, so they share the same space.
        mRootView = new RelativeLayout(getContext());
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mRootView.setBackgroundColor(Color.TRANSPARENT);

        mainBar = LayoutInflater.from(getContext()).inflate(R.layout.layout_editor_toolbar_main, this, false);
        mainCancel = (TextView) mainBar.findViewById(R.id.cancel);
        saveText = (TextView) mainBar.findViewById(R.id.save);

        subBar = LayoutInflater.from(getContext()).inflate(R.layout.layout_editor_toolbar_sub, this, false);
        subCancel = (TextView) subBar.findViewById(R.id.cancel);
        subDone = (TextView) subBar.findViewById(R.id.done);

        // Both bars start hidden while mode is still null, so the first setMode call only reveals
        // the chosen bar.
        subBar.setVisibility(INVISIBLE);
        mainBar.setVisibility(INVISIBLE);

        mRootView.addView(mainBar);
        mRootView.addView(subBar);

        addView(mRootView);

        mainCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current mode as the one being left; if the validator allows it, the
                // toolbar returns to the main bar, and setMode does nothing if it is already
                // there.
                if (validator.canLeaveMode(mode)) {
                    setMode(Mode.EDIT_MAIN_MENU);
                }
            }
        });

        // Throttled to the first tap per second, so a double tap asks canSave only once.
        RxView.clicks(saveText)
                .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                                if (validator.canSave()) {
                                    setMode(Mode.EDIT_MAIN_MENU);
                                }
                            }
                        });

        // saveIcon is still null at this point, so nothing is subscribed; setSaveIcon calls this
        // again after setMode has found the icon.
        bindSaveIconClick();

        subCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validator.canLeaveMode(mode)) {
                    setMode(Mode.EDIT_MAIN_MENU);
                }
            }
        });

        RxView.clicks(subDone)
                .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (validator.canFinish()) {
                            setMode(Mode.EDIT_MAIN_MENU);
                        }
                    }
                });
    }

    /**
     * Subscribes throttled clicks on saveIcon only when the icon has been found; if it is null,
     * this does nothing.
     */
    private void bindSaveIconClick() {
        if (saveIcon != null) {
            RxView.clicks(saveIcon)
                    .throttleFirst(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            if (validator.canSave()) {
                                setMode(Mode.EDIT_MAIN_MENU);
                            }
                        }
                    });
        }
    }

    /**
     * Called only from setMode with the current saveIconRes, so the old value and the new value
     * agree. -1 shows the save text and hides the icon; any other value shows the icon with that
     * image, hides the text and binds the icon's clicks.
     */
    private void setSaveIcon(int iconRes) {
        if (saveIconRes != -1) {
            if (saveIcon != null) {
                saveIcon.setImageResource(iconRes);
                saveIcon.setVisibility(View.VISIBLE);
                bindSaveIconClick();
            }
            saveText.setVisibility(GONE);
        } else {
            if (saveIcon != null) {
                saveIcon.setVisibility(GONE);
            }
            saveText.setVisibility(View.VISIBLE);
        }
        saveIconRes = iconRes;
    }

    public void setValidator(ModeValidator validator) {
        this.validator = validator;
    }

    public Mode getMode() {
        return mode;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // On detach both bars are animated to INVISIBLE; the main bar slides by a distance based
        // on the toolbar's current height.
        Animation mainOut = AnimationHelper.createSlideAnimation(getHeight(), INVISIBLE);
        Animation subOut = AnimationHelper.createFadeAnimation(INVISIBLE);
        AnimationHelper.animateView(mainBar, mainOut, INVISIBLE);
        AnimationHelper.animateView(subBar, subOut, INVISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means touches on the toolbar are not consumed here and go back to the
        // parent.
        return false;
    }

    public void setDoneButtonVisible(boolean visible) {
        // INVISIBLE hides the done button but keeps its space in the layout.
        subDone.setVisibility(visible ? View.VISIBLE : INVISIBLE);
    }

    public void setDoneEnable(boolean doneEnable) {
        // Alpha is 0.8 when enabled and 0.3 when disabled, and setEnabled stops clicks while the
        // button is disabled.
        subDone.setAlpha(doneEnable ? 0.8f : 0.3f);
        subDone.setEnabled(doneEnable);
    }

    public void setMode(Mode mode) {
        // Setting the same mode again returns early, so no animation replays and the title and
        // done state are not reset.
        if (this.mode == mode) {
            return;
        }

        // Each animation is built for the visibility it is later applied with: the first for the
        // bar being shown, the second for the bar being hidden.
        Animation fadeOut = AnimationHelper.createFadeAnimation(VISIBLE);
        Animation fadeIn = AnimationHelper.createFadeAnimation(INVISIBLE);
        switch (mode) {
            case EDIT_MAIN_MENU: {
                AnimationHelper.animateView(mainBar, fadeOut, VISIBLE);
                // On the first call mode is null and the other bar is already hidden from setUp,
                // so only one animation runs.
                if (this.mode != null) {
                    AnimationHelper.animateView(subBar, fadeIn, INVISIBLE);
                }
                // titleView and saveIcon are looked up again on every switch, so setTitle always
                // writes to the bar now shown.
                titleView = (TextView) mainBar.findViewById(R.id.title);
                saveIcon = (ImageView) mainBar.findViewById(R.id.save_icon);
                setSaveIcon(saveIconRes);
                break;
            }

            case EDIT_SUB_MENU: {
                AnimationHelper.animateView(subBar, fadeOut, VISIBLE);
                if (this.mode != null) {
                    AnimationHelper.animateView(mainBar, fadeIn, INVISIBLE);
                }
                titleView = (TextView) subBar.findViewById(R.id.title);
                // Entering the sub bar always resets done to visible and enabled.
                setDoneEnable(true);
                setDoneButtonVisible(true);
                break;
            }
        }

        // Stored last so that the checks above compare against the previous mode.
        this.mode = mode;
    }

    public void setSaveEnable(boolean saveEnable) {
        // Enabled gives 0.8 alpha and 0.3 disabled; the same flag also enables or disables the sub
        // bar's done button.
        if (saveEnable) {
            saveText.setAlpha(0.8f);
            saveText.setTextColor(Color.parseColor("#00c5a7"));
        } else {
            saveText.setAlpha(0.3f);
            saveText.setTextColor(Color.parseColor("#ffffff"));
        }
        subDone.setEnabled(saveEnable);
    }

    @Override
    public void setTitle(int resId) {
        title = getContext().getString(resId);
        // The update is posted and runs later; titleView stays null until setMode has run, so
        // setMode must be called before the posted runnable executes.
        post(new Runnable() {
            @Override
            public void run() {
                titleView.setText(title);
            }
        });
    }

    public void setTitle(String title) {
        this.title = title;
        post(new Runnable() {
            @Override
            public void run() {
                // Reads the field when the runnable runs, so if several posts are queued they all
                // show the latest title.
                titleView.setText(EditorToolBar.this.title);
            }
        });
    }
}
