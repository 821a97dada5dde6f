/*
 * Attaches AdjustFragment's three bound widgets and its click handler to the views under a given
 * root. The constructor looks up each field and wires all seven adjuster buttons to
 * onAdjusterClicked, and unbind reverses that work. Each button is kept in its own field so that
 * unbind can remove its listener. unbind works once; a second call throws.
 */
package com.peldatia.bandpix.features.editor.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.view.CustomSeekBar;

public class AdjustFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, and a null value here marks the bindings as already released.
     */
    private AdjustFragment target;

    /**
     * Each of these seven fields holds one wired button, for unbind.
     */
    private View view2131230758;
    private View view2131230750;
    private View view2131230749;
    private View view2131230748;
    private View view2131230757;
    private View view2131230756;
    private View view2131230753;

    public AdjustFragment_ViewBinding(final AdjustFragment target, View source) {
        this.target = target;

        View view;
        // ButterKnife's findRequiredViewAsType throws if the id is missing from the layout or has
        // the wrong type, so the layout must contain all of these views.
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.adjust_progress, "field 'mProgressBar'", CustomSeekBar.class);
        target.mTxtvSeekbarTitle = Utils.findRequiredViewAsType(source, R.id.adjust_seekbar_title, "field 'mTxtvSeekbarTitle'", TextView.class);
        target.mTxtvSeekbarContent = Utils.findRequiredViewAsType(source, R.id.adjust_seekbar_content, "field 'mTxtvSeekbarContent'", TextView.class);
        view = Utils.findRequiredView(source, R.id.adjust_whitebalance, "method 'onAdjusterClicked'");
        view2131230758 = view;
        // ButterKnife's debouncing listener ignores a click that follows another in quick
        // succession, so rapid taps across the buttons fire only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Passes the clicked view itself; onAdjusterClicked chooses the adjuster by its
                // id.
                target.onAdjusterClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.adjust_exposure, "method 'onAdjusterClicked'");
        view2131230750 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAdjusterClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.adjust_contrast, "method 'onAdjusterClicked'");
        view2131230749 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAdjusterClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.adjust_blur, "method 'onAdjusterClicked'");
        view2131230748 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAdjusterClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.adjust_vignette, "method 'onAdjusterClicked'");
        view2131230757 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAdjusterClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.adjust_sharpen, "method 'onAdjusterClicked'");
        view2131230756 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAdjusterClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.adjust_saturation, "method 'onAdjusterClicked'");
        view2131230753 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAdjusterClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        AdjustFragment target = this.target;
        // Guards against a second unbind after the target has been dropped.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping the widget references keeps the fragment from holding on to a destroyed view
        // tree.
        target.mProgressBar = null;
        target.mTxtvSeekbarTitle = null;
        target.mTxtvSeekbarContent = null;

        // Removing each listener breaks the link from the button back to the fragment.
        view2131230758.setOnClickListener(null);
        view2131230758 = null;
        view2131230750.setOnClickListener(null);
        view2131230750 = null;
        view2131230749.setOnClickListener(null);
        view2131230749 = null;
        view2131230748.setOnClickListener(null);
        view2131230748 = null;
        view2131230757.setOnClickListener(null);
        view2131230757 = null;
        view2131230756.setOnClickListener(null);
        view2131230756 = null;
        view2131230753.setOnClickListener(null);
        view2131230753 = null;
    }
}
