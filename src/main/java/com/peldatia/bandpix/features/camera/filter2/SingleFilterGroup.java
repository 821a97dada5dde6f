package com.peldatia.bandpix.features.camera.filter2;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.a.c_2;

public class SingleFilterGroup extends GPUImageFilterGroup {
    private c_2 filter;
    public SingleFilterGroup() {
        super(new ArrayList<GPUImageFilter>() {{
            add(new c_2());
        }});
        // Read back after super so getFilter returns the very instance the group draws.
        filter = (c_2) sF().get(0);
    }

    public c_2 getFilter() {
        return filter;
    }
}
