/*
 * Wraps one EncoderInputFilter in a group and keeps a typed reference to it, so callers reach that
 * filter through getFilter without casting the group's list.
 */
package com.peldatia.bandpix.features.camera.filter2;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.a.EncoderInputFilter;

public class SingleFilterGroup extends GPUImageFilterGroup {
    private EncoderInputFilter filter;
    public SingleFilterGroup() {
        super(new ArrayList<GPUImageFilter>() {{
            add(new EncoderInputFilter());
        }});
        // Index 0 is the only entry added above.
        filter = (EncoderInputFilter) getFilters().get(0);
    }

    public EncoderInputFilter getFilter() {
        return filter;
    }
}
