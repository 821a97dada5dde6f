/*
 * Connects a BandUploadActivity to its layout. The constructor looks up each required view in the
 * source, stores it in the activity's field and wires touch or click listeners that call the
 * activity's handler methods. It also keeps its own references to the views that got listeners, so
 * that unbind can detach those listeners, clear the activity's view fields, and refuse a second
 * call.
 */
package com.peldatia.bandpix.features.bandlist;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class BandUploadActivity_ViewBinding implements Unbinder {
    private BandUploadActivity target;

    /**
     * These references exist only so unbind can remove the listeners it set.
     */
    private View rootView;
    private View albumNameView;
    private View saveButtonView;
    private View selectBandButtonView;
    private View selectOnceButtonView;

    @SuppressLint("ClickableViewAccessibility")
    public BandUploadActivity_ViewBinding(final BandUploadActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the layout, using the description
        // string to name the field and method involved.
        view = Utils.findRequiredView(source, R.id.root, "field 'mRoot' and method 'onTabBackground'");
        target.mRoot = view;
        rootView = view;
        // Touches on the root go to onTabBackground, whose return value decides whether the touch
        // is consumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onTabBackground(v, event);
            }
        });

        target.mDialog = Utils.findRequiredView(source, R.id.dialog, "field 'mDialog'");
        target.mBandName = Utils.findRequiredViewAsType(source, R.id.band_fragment_band_name, "field 'mBandName'", TextView.class);

        // The album name is both a bound TextView and a click target, so it is found as a plain
        // view first and then cast.
        view = Utils.findRequiredView(source, R.id.band_fragment_album_name, "field 'mAlbumName' and method 'onSelectBand'");
        target.mAlbumName = Utils.castView(view, R.id.band_fragment_album_name, "field 'mAlbumName'", TextView.class);
        albumNameView = view;
        // DebouncingOnClickListener ignores repeat clicks that arrive before the current one has
        // been handled, so a double tap does not start two pickers or two uploads.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSelectBand(v);
            }
        });

        target.mBandCover = Utils.findRequiredViewAsType(source, R.id.band_fragment_cover, "field 'mBandCover'", ImageView.class);

        view = Utils.findRequiredView(source, R.id.band_popup_save, "field 'mSaveButton' and method 'onSave'");
        target.mSaveButton = view;
        saveButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSave(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.band_fragment_select_album, "field 'mSelectBandButton' and method 'onSelectBand'");
        target.mSelectBandButton = view;
        selectBandButtonView = view;
        // Routes to onSelectBand like the album name, so both views open the picker in the same
        // way.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSelectBand(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.band_album_select_once, "field 'mSelectOnceButton' and method 'onSelectOnce'");
        target.mSelectOnceButton = view;
        selectOnceButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSelectOnce(v);
            }
        });

    }

    @Override
    public void unbind() {
        final BandUploadActivity target = this.target;
        // A cleared target marks bindings that are already gone, so a second unbind fails loudly
        // instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRoot = null;
        target.mDialog = null;
        target.mBandName = null;
        target.mAlbumName = null;
        target.mBandCover = null;
        target.mSaveButton = null;
        target.mSelectBandButton = null;
        target.mSelectOnceButton = null;

        // Detaching the listeners drops the anonymous classes that hold the activity, so the views
        // no longer reference it.
        rootView.setOnTouchListener(null);
        rootView = null;

        albumNameView.setOnClickListener(null);
        albumNameView = null;
        saveButtonView.setOnClickListener(null);
        saveButtonView = null;
        selectBandButtonView.setOnClickListener(null);
        selectBandButtonView = null;
        selectOnceButtonView.setOnClickListener(null);
        selectOnceButtonView = null;
    }
}
