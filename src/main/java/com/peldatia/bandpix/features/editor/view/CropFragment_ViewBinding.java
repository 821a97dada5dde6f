/*
 * Wires CropFragment's crop view and five mode buttons to the views under a given root, routing
 * each button's click to selectCropRect as a TextView. The constructor fills the fields and sets
 * listeners, and unbind clears both once; a second unbind throws.
 */
package com.peldatia.bandpix.features.editor.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.crop.CropView;

public class CropFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, and a null value here marks the bindings as already released.
     */
    private CropFragment target;

    /**
     * Each of these five fields holds one mode button so that unbind can detach its listener.
     */
    private View view2131230883;
    private View view2131230881;
    private View view2131230885;
    private View view2131230884;
    private View view2131230882;

    public CropFragment_ViewBinding(final CropFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the crop view is missing from the layout or is not a CropView.
        target.mCropView = Utils.findRequiredViewAsType(source, R.id.editor_crop_view, "field 'mCropView'", CropView.class);
        // One lookup serves both the field and the click handler for the same button.
        view = Utils.findRequiredView(source, R.id.crop_free, "field 'mFree' and method 'selectCropRect'");
        // castView throws if the button is not a TextView, so the field and handler agree on its
        // type.
        target.mFree = Utils.castView(view, R.id.crop_free, "field 'mFree'", TextView.class);
        view2131230881 = view;
        // ButterKnife's debouncing listener ignores a click that follows another in quick
        // succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // castParam casts the clicked view to the TextView that selectCropRect expects.
                target.selectCropRect(Utils.castParam(p0, "doClick", 0, "selectCropRect", 0, TextView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.crop_square, "field 'mSquare' and method 'selectCropRect'");
        target.mSquare = Utils.castView(view, R.id.crop_square, "field 'mSquare'", TextView.class);
        view2131230883 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectCropRect(Utils.castParam(p0, "doClick", 0, "selectCropRect", 0, TextView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.crop_wide, "field 'mWide' and method 'selectCropRect'");
        target.mWide = Utils.castView(view, R.id.crop_wide, "field 'mWide'", TextView.class);
        view2131230885 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectCropRect(Utils.castParam(p0, "doClick", 0, "selectCropRect", 0, TextView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.crop_tall, "field 'mTall' and method 'selectCropRect'");
        target.mTall = Utils.castView(view, R.id.crop_tall, "field 'mTall'", TextView.class);
        view2131230884 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectCropRect(Utils.castParam(p0, "doClick", 0, "selectCropRect", 0, TextView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.crop_narrow, "field 'mNarrow' and method 'selectCropRect'");
        target.mNarrow = Utils.castView(view, R.id.crop_narrow, "field 'mNarrow'", TextView.class);
        view2131230882 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectCropRect(Utils.castParam(p0, "doClick", 0, "selectCropRect", 0, TextView.class));
            }
        });
    }

    @Override
    public void unbind() {
        CropFragment target = this.target;
        // Guards against a second unbind after the target has been dropped.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping the widget references keeps the fragment from holding on to a destroyed view
        // tree.
        target.mCropView = null;
        target.mFree = null;
        target.mSquare = null;
        target.mWide = null;
        target.mTall = null;
        target.mNarrow = null;

        // Removing each listener breaks the link from the button back to the fragment.
        view2131230881.setOnClickListener(null);
        view2131230881 = null;
        view2131230883.setOnClickListener(null);
        view2131230883 = null;
        view2131230885.setOnClickListener(null);
        view2131230885 = null;
        view2131230884.setOnClickListener(null);
        view2131230884 = null;
        view2131230882.setOnClickListener(null);
        view2131230882 = null;
    }
}
