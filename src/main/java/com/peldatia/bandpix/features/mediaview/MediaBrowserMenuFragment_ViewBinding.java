/*
 * Binds the menu fragment's three button layouts plus the edit icon and label, and routes each
 * layout's clicks to onMenuClicked through a debouncing listener. The clickable views are also
 * kept in this object so that unbind can detach their listeners after the fragment's fields are
 * nulled.
 */
package com.peldatia.bandpix.features.mediaview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class MediaBrowserMenuFragment_ViewBinding implements Unbinder {
    private MediaBrowserMenuFragment target;

    private View editButtonView;
    private View bandButtonView;
    private View shareButtonView;

    public MediaBrowserMenuFragment_ViewBinding(MediaBrowserMenuFragment target, View source) {
        this.target = target;

        View view;
        // Lookup and type check are split into findRequiredView and castView so the same view can
        // fill the field and also receive the listener.
        view = Utils.findRequiredView(source, R.id.btn_layout_edit, "field 'mLayoutBtnEdit' and method 'onMenuClicked'");
        target.mLayoutBtnEdit = Utils.castView(view, R.id.btn_layout_edit, "field 'mLayoutBtnEdit'", LinearLayout.class);
        editButtonView = view;
        // DebouncingOnClickListener drops repeated clicks that arrive right after one it has just
        // handled, so a quick double tap is reported once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onMenuClicked(view);
            }
        });

        // The icon and label are bound only as fields, with no click handler of their own.
        target.mBtnEdit = Utils.findRequiredViewAsType(source, R.id.btn_edit, "field 'mBtnEdit'", ImageView.class);
        target.mTxtvEdit = Utils.findRequiredViewAsType(source, R.id.btn_edit_text, "field 'mTxtvEdit'", TextView.class);

        view = Utils.findRequiredView(source, R.id.btn_layout_band, "field 'mLayoutBtnBand' and method 'onMenuClicked'");
        target.mLayoutBtnBand = Utils.castView(view, R.id.btn_layout_band, "field 'mLayoutBtnBand'", LinearLayout.class);
        bandButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onMenuClicked(view);
            }
        });

        view = Utils.findRequiredView(source, R.id.btn_layout_album, "field 'mLayoutBtnShare' and method 'onMenuClicked'");
        target.mLayoutBtnShare = Utils.castView(view, R.id.btn_layout_album, "field 'mLayoutBtnShare'", LinearLayout.class);
        shareButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onMenuClicked(view);
            }
        });
    }

    @Override
    public void unbind() {
        MediaBrowserMenuFragment target = this.target;
        // Nulling target first makes a repeated unbind throw instead of running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLayoutBtnEdit = null;
        target.mBtnEdit = null;
        target.mTxtvEdit = null;
        target.mLayoutBtnBand = null;
        target.mLayoutBtnShare = null;

        // The listeners are removed so these views no longer hold handlers that refer to the
        // fragment.
        editButtonView.setOnClickListener(null);
        editButtonView = null;
        bandButtonView.setOnClickListener(null);
        bandButtonView = null;
        shareButtonView.setOnClickListener(null);
        shareButtonView = null;
    }
}
