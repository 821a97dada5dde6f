/*
 * Wires a ColorPickerFragment to its inflated layout. The constructor looks up the palette
 * container and thirty palette views by resource id, and stores the first palette in the fragment
 * as its selected-palette view. It gives every palette a debounced click listener that casts the
 * tapped view to ColorPaletteView and passes it to the fragment's onColorSelected. The binding
 * keeps its own reference to each palette view, so unbind can later detach all thirty listeners
 * and clear the fragment's two bound fields. Construction must come before unbind, and unbind may
 * run only once; a second call throws.
 */
package com.peldatia.bandpix.features.collage;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

/**
 * Implements the ButterKnife Unbinder interface, so the holder of this object can release every
 * binding through one unbind call. All the state it needs for that lives in the fields below.
 */
public class ColorPickerFragment_ViewBinding implements Unbinder {
    /**
     * The bound fragment. It is non-null from construction until unbind, and its null value is the
     * marker that makes a repeated unbind throw.
     */
    private ColorPickerFragment fragment;
    /**
     * Each paletteNView holds the view found for R.id.palette_N. The fragment keeps none of these
     * except palette_1, as mSelectedColorPaletteView, so these references are the only route
     * unbind has to the thirty listeners it must remove.
     */
    private View palette1View;
    private View palette2View;
    private View palette3View;
    private View palette4View;
    private View palette5View;
    private View palette6View;
    private View palette7View;
    private View palette8View;
    private View palette9View;
    private View palette10View;
    private View palette11View;
    private View palette12View;
    private View palette13View;
    private View palette14View;
    private View palette15View;
    private View palette16View;
    private View palette17View;
    private View palette18View;
    private View palette19View;
    private View palette20View;
    private View palette21View;
    private View palette22View;
    private View palette23View;
    private View palette24View;
    private View palette25View;
    private View palette26View;
    private View palette27View;
    private View palette28View;
    private View palette29View;
    private View palette30View;

    /**
     * Runs every lookup eagerly against source, which must contain all thirty-one ids. The
     * required-view helpers throw IllegalStateException, quoting the field or method string, when
     * an id is absent, so a layout missing any palette fails here rather than at tap time. The
     * fragment parameter is final because each anonymous listener captures it.
     */
    public ColorPickerFragment_ViewBinding(final ColorPickerFragment fragment, View source) {
        this.fragment = fragment;

        // Scratch variable reused for each palette. Every view passes through it before being
        // stored in its own paletteNView field.
        View view;
        // The container must be a LinearLayout; any other view type at this id makes the typed
        // lookup throw.
        fragment.mPaletteGroup = Utils.findRequiredViewAsType(source, R.id.fragment_colorpick_layout, "field 'mPaletteGroup'", LinearLayout.class);
        // palette_1 is the only view bound twice, once as a fragment field and once for clicks,
        // which is why its description string names both uses.
        view = Utils.findRequiredView(source, R.id.palette_1, "field 'mSelectedColorPaletteView' and method 'onColorSelected'");
        // castView checks the found view against ColorPaletteView and throws on a mismatch. The
        // fragment starts with palette_1 as its selected palette view.
        fragment.mSelectedColorPaletteView = Utils.castView(view, R.id.palette_1, "field 'mSelectedColorPaletteView'", ColorPaletteView.class);
        this.palette1View = view;
        // The debouncing base class runs doClick only while clicks are enabled. It disables clicks
        // across all of its instances and posts a callback to re-enable them, so a fast double
        // tap, even on two different palettes, reaches onColorSelected once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // castParam converts the clicked View to ColorPaletteView for the handler's first
                // parameter and throws IllegalStateException if the view is some other type. For
                // palette_2 to palette_30 this is the only type check, because their lookups use
                // the untyped findRequiredView.
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        // From palette_2 onward the lookup serves only the click binding; the view is not written
        // into any fragment field.
        view = Utils.findRequiredView(source, R.id.palette_2, "method 'onColorSelected'");
        this.palette2View = view;
        // Each palette gets its own listener instance, but all of them call the same
        // onColorSelected. The handler can therefore tell palettes apart only through the view it
        // receives.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        // Trace for a tap on palette_3: the debouncer passes that view to doClick, castParam
        // returns it as a ColorPaletteView, and onColorSelected receives that same view.
        view = Utils.findRequiredView(source, R.id.palette_3, "method 'onColorSelected'");
        this.palette3View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.palette_4, "method 'onColorSelected'");
        this.palette4View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.palette_5, "method 'onColorSelected'");
        this.palette5View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.palette_6, "method 'onColorSelected'");
        this.palette6View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        // The blocks for each palette differ only in the id and the field they store, and each
        // stored field needs a matching cleanup pair in unbind.
        view = Utils.findRequiredView(source, R.id.palette_7, "method 'onColorSelected'");
        this.palette7View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.palette_8, "method 'onColorSelected'");
        this.palette8View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.palette_9, "method 'onColorSelected'");
        this.palette9View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.palette_10, "method 'onColorSelected'");
        this.palette10View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.palette_11, "method 'onColorSelected'");
        this.palette11View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.palette_12, "method 'onColorSelected'");
        this.palette12View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.palette_13, "method 'onColorSelected'");
        this.palette13View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.palette_14, "method 'onColorSelected'");
        this.palette14View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        // The lookup description string appears only in the exception message thrown when
        // palette_15 is missing or unusable, which makes a broken layout traceable to its id.
        view = Utils.findRequiredView(source, R.id.palette_15, "method 'onColorSelected'");
        this.palette15View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.palette_16, "method 'onColorSelected'");
        this.palette16View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.palette_17, "method 'onColorSelected'");
        this.palette17View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.palette_18, "method 'onColorSelected'");
        this.palette18View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.palette_19, "method 'onColorSelected'");
        this.palette19View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        // Lookups run in id order. If an id such as palette_20 is missing, the throw happens after
        // the earlier palettes have already received their listeners.
        view = Utils.findRequiredView(source, R.id.palette_20, "method 'onColorSelected'");
        this.palette20View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.palette_21, "method 'onColorSelected'");
        this.palette21View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.palette_22, "method 'onColorSelected'");
        this.palette22View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.palette_23, "method 'onColorSelected'");
        this.palette23View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.palette_24, "method 'onColorSelected'");
        this.palette24View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        // The listener here closes over the same fragment instance as every other palette.
        // Detaching it in unbind is what ends that reference.
        view = Utils.findRequiredView(source, R.id.palette_25, "method 'onColorSelected'");
        this.palette25View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.palette_26, "method 'onColorSelected'");
        this.palette26View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.palette_27, "method 'onColorSelected'");
        this.palette27View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.palette_28, "method 'onColorSelected'");
        this.palette28View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.palette_29, "method 'onColorSelected'");
        this.palette29View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
        // palette_30 is the last bound id. A new palette needs its own lookup block here, its own
        // field and its own cleanup pair in unbind to stay in step.
        view = Utils.findRequiredView(source, R.id.palette_30, "method 'onColorSelected'");
        this.palette30View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                fragment.onColorSelected(Utils.castParam(clickedView, "doClick", 0, "onColorSelected", 0, ColorPaletteView.class));
            }
        });
    }

    /**
     * Reverses the constructor in three steps: it marks the binding as spent, clears the
     * fragment's two bound fields, then detaches and drops each palette listener.
     */
    @Override
    public void unbind() {
        // The local copy lets the field be cleared first while the fragment stays reachable for
        // the field clearing below.
        ColorPickerFragment fragment = this.fragment;
        // A null fragment means unbind already ran, so a second call throws instead of touching
        // views that were already released.
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before any other work, so any later call sees the binding as spent even if a
        // step below fails.
        this.fragment = null;

        // After this the fragment's two view fields are null, and fragment code that reads them
        // after unbind gets null.
        fragment.mPaletteGroup = null;
        fragment.mSelectedColorPaletteView = null;

        // Removing the listener matters because each listener captures the fragment. A view that
        // outlives the binding would otherwise keep the fragment reachable and could still call
        // onColorSelected on a tap.
        this.palette1View.setOnClickListener(null);
        // Dropping the field releases this binding's hold on the view once its listener is gone.
        this.palette1View = null;
        this.palette2View.setOnClickListener(null);
        this.palette2View = null;
        this.palette3View.setOnClickListener(null);
        this.palette3View = null;
        this.palette4View.setOnClickListener(null);
        this.palette4View = null;
        this.palette5View.setOnClickListener(null);
        this.palette5View = null;
        this.palette6View.setOnClickListener(null);
        this.palette6View = null;
        this.palette7View.setOnClickListener(null);
        this.palette7View = null;
        this.palette8View.setOnClickListener(null);
        this.palette8View = null;
        this.palette9View.setOnClickListener(null);
        this.palette9View = null;
        this.palette10View.setOnClickListener(null);
        this.palette10View = null;
        this.palette11View.setOnClickListener(null);
        this.palette11View = null;
        this.palette12View.setOnClickListener(null);
        this.palette12View = null;
        this.palette13View.setOnClickListener(null);
        this.palette13View = null;
        this.palette14View.setOnClickListener(null);
        this.palette14View = null;
        this.palette15View.setOnClickListener(null);
        this.palette15View = null;
        // Cleanup follows the same palette_1 to palette_30 order as the constructor, one pair per
        // stored field.
        this.palette16View.setOnClickListener(null);
        this.palette16View = null;
        this.palette17View.setOnClickListener(null);
        this.palette17View = null;
        this.palette18View.setOnClickListener(null);
        this.palette18View = null;
        this.palette19View.setOnClickListener(null);
        this.palette19View = null;
        this.palette20View.setOnClickListener(null);
        this.palette20View = null;
        this.palette21View.setOnClickListener(null);
        this.palette21View = null;
        this.palette22View.setOnClickListener(null);
        this.palette22View = null;
        this.palette23View.setOnClickListener(null);
        this.palette23View = null;
        this.palette24View.setOnClickListener(null);
        this.palette24View = null;
        this.palette25View.setOnClickListener(null);
        this.palette25View = null;
        this.palette26View.setOnClickListener(null);
        this.palette26View = null;
        this.palette27View.setOnClickListener(null);
        this.palette27View = null;
        this.palette28View.setOnClickListener(null);
        this.palette28View = null;
        this.palette29View.setOnClickListener(null);
        this.palette29View = null;
        // The thirty pairs must match the constructor's thirty lookups. A palette bound there but
        // not cleared here would keep its listener, and with it the fragment.
        this.palette30View.setOnClickListener(null);
        this.palette30View = null;
    }
}
