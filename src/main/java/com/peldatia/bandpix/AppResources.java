package com.peldatia.bandpix;

/**
 * The app's own resources that views read by index.
 */
public final class AppResources {

    /**
     * The styleables of the custom views (res/values/attrs_base.xml); each view reads its
     * attributes by their index in the array.
     */
    public static final class Styleable {
        public static final int[] PostfixTextView = R.styleable.PostfixTextView;
        public static final int[] ColorPaletteView = R.styleable.ColorPaletteView;
        public static final int[] CustomSeekbar2 = R.styleable.CustomSeekbar2;
        public static final int[] VideoTimelinePreview = R.styleable.VideoTimelinePreview;
        public static final int[] VideoRangeEditor = R.styleable.VideoRangeEditor;
    }
}
