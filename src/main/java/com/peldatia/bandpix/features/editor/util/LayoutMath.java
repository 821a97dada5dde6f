package com.peldatia.bandpix.features.editor.util;

import com.peldatia.bandpix.BandPixApplication;
import com.peldatia.util.DisplayUtils;

public class LayoutMath {

    private static final int MAX_ITEM_SIZE = DisplayUtils.dpToPx(BandPixApplication.getContext(), 60);

    private static final int MIN_ITEM_SIZE = DisplayUtils.dpToPx(BandPixApplication.getContext(), 3);

    /**
     * Example: width 1080 and banner 300 give min(950.4, 282) = 282, and 282 / 9 = 31. The result
     * is then clamped to 3dp..60dp.
     */
    public static int computeItemSize(int deviceWidth, int bottomBannerHeight) {

        // this math require multiply device width by this ratio
        final double DEVICE_RATIO = 0.88D;

        double widthRatio = deviceWidth * DEVICE_RATIO;

        final double HEIGHT_RATIO = 0.94;
        double heightRatio = bottomBannerHeight * HEIGHT_RATIO;

        final int ITEM_COUNT = 9;

        // The cast applies to the min before dividing, so this is integer division.
        int size = (int) Math.min(widthRatio, heightRatio) / ITEM_COUNT;
        if (size < MIN_ITEM_SIZE) {
            return MIN_ITEM_SIZE;
        } else if (size > MAX_ITEM_SIZE) {
            return MAX_ITEM_SIZE;
        } else {
            return size;
        }
    }

    /**
     * @param i int to be divide
     * @return i divided by 2, truncated toward zero
     */
    public static int half(int i) {
        return i / 2;
    }

    /**
     * @param i int to be divide
     * @return i divided by 4, truncated toward zero
     */
    public static int quarter(int i) {
        return i / 4;
    }
}
