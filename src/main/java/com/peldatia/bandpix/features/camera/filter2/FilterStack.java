/*
 * Chains white balance, exposure, contrast, a set of blur passes, vignette, sharpen and
 * saturation, and wraps each in a FilterAdjuster so that a progress value can drive it. A base
 * filter can be put at the front of the chain and swapped later; once the group is initialized,
 * the swap runs on the GL thread. The copy constructor builds a fresh chain and copies every
 * adjuster's progress from another stack.
 */
package com.peldatia.bandpix.features.camera.filter2;

import android.graphics.PointF;

import com.peldatia.bandpix.features.camera.filter.FilterAdjuster;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

public class FilterStack extends GPUImageFilterGroup {

    private FilterAdjuster toneFilter;
    private FilterAdjuster sharpenFilter;
    private FilterAdjuster overlayFilter;
    private FilterAdjuster blendFilter;
    private FilterAdjuster vignetteFilter;
    private FilterAdjuster saturationFilter;
    private FilterAdjuster contrastFilter;
    private GPUImageFilter baseFilter;

    public FilterStack() {
        super(createFilters());
        bindFilters();
    }

    /**
     * Builds its own filters rather than sharing those of copy. All of copy's adjusters must be
     * non-null, because their getters are dereferenced directly.
     */
    public FilterStack(float aspectRatio, FilterStack copy) {
        super(createFilters());
        applySettings(aspectRatio, copy);
    }

    private void applySettings(float aspectRatio, FilterStack copy) {
        bindFilters();

        // Each value goes to the field of the same name, which wraps the same filter type in both
        // stacks.
        toneFilter.setProgress(copy.getToneFilter().getProgress());
        sharpenFilter.setProgress(copy.getSharpenFilter().getProgress());
        overlayFilter.setProgress(copy.getOverlayFilter().getProgress());
        blendFilter.setProgress(copy.getBlendFilter().getProgress());
        (((FilterAdjuster.BlurAdjuster) blendFilter.getAdjuster())).setAspectRatio(aspectRatio);

        vignetteFilter.setProgress(copy.getVignetteFilter().getProgress());
        saturationFilter.setProgress(copy.getSaturationFilter().getProgress());
        contrastFilter.setProgress(copy.getContrastFilter().getProgress());

    }

    /**
     * List order is draw order. The BlurFilters group is added, and then its inner passes are
     * added too, so they appear as separate entries that bindFilters can find by type.
     */
    private final static ArrayList<GPUImageFilter> createFilters() {
        ArrayList<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();

        filters.add(new GPUImageWhiteBalanceFilter());
        filters.add(new GPUImageExposureFilter());
        filters.add(new GPUImageContrastFilter());
        BlurFilters blurFilters = new BlurFilters(0.0f);
        filters.add(blurFilters);
        filters.addAll(blurFilters.getBlurFilters());

        // Black vignette centred at (0.5, 0.5) in texture coordinates, starting at 0.3 and fully
        // dark at 0.75.
        filters.add(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f),
                new float[] { 0.0f, 0.0f, 0.0f }, 0.3f, 0.75f));
        filters.add(new GPUImageSharpenFilter());
        filters.add(new GPUImageSaturationFilter());
        return filters;
    }

    // Wraps each filter of the stack in an adjuster; all blur passes share one adjuster.
    private void bindFilters() {
        // Mapping by type: white balance goes to toneFilter, exposure to sharpenFilter, contrast
        // to overlayFilter, and each AspectBlurFilter to blendFilter. Vignette goes to
        // vignetteFilter, sharpen to saturationFilter and saturation to contrastFilter. A filter
        // of any other type gets no adjuster.
        for (GPUImageFilter filter : getFilters()) {
            if (filter instanceof GPUImageWhiteBalanceFilter) {
                toneFilter = new FilterAdjuster(filter);
            }
            else if (filter instanceof GPUImageExposureFilter) {
                sharpenFilter = new FilterAdjuster(filter);
            }
            else if (filter instanceof GPUImageContrastFilter) {
                overlayFilter = new FilterAdjuster(filter);
            }
            else if (filter instanceof BlurFilters.AspectBlurFilter) {
                // The first blur pass met creates the adjuster, and each later one is added to it
                // in list order.
                if (blendFilter == null) {
                    blendFilter = new FilterAdjuster(filter);
                }
                else {
                    blendFilter.addFilter(filter);
                }
            }
            else if (filter instanceof GPUImageVignetteFilter) {
                vignetteFilter = new FilterAdjuster(filter);
            }
            else if (filter instanceof GPUImageSharpenFilter) {
                saturationFilter = new FilterAdjuster(filter);
            }
            else if (filter instanceof GPUImageSaturationFilter) {
                contrastFilter = new FilterAdjuster(filter);
            }
        }
    }

    /**
     * Puts the selected filter first in the chain, in place of the previous one. Once the stack
     * is initialized the swap waits for the GL thread, where the new filter is set up and the
     * stack's framebuffers are rebuilt for the new chain.
     */
    public void setBaseFilter(final GPUImageFilter filter) {
        // Before initialization the list is edited directly and merged again. A previous base is
        // only taken off the list, not destroyed; on the first call it is null and remove finds
        // nothing.
        final GPUImageFilter oldFilter = baseFilter;
        baseFilter = filter;
        if (!isInitialized()) {
            getFilters().remove(oldFilter);
            getFilters().add(0, filter);
            updateMergedFilters();
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (oldFilter != null) {
                    getFilters().remove(oldFilter);
                    oldFilter.destroy();
                }
                getFilters().add(0, filter);
                updateMergedFilters();
                // ifNeedInit initializes the new filter only if it is not initialized yet.
                filter.ifNeedInit();
                onOutputSizeChanged(getOutputWidth(), getOutputHeight());
            }
        });
    }

    public FilterAdjuster getToneFilter() {
        return toneFilter;
    }

    public FilterAdjuster getSharpenFilter() {
        return sharpenFilter;
    }

    public FilterAdjuster getOverlayFilter() {
        return overlayFilter;
    }

    public FilterAdjuster getBlendFilter() {
        return blendFilter;
    }

    public FilterAdjuster getVignetteFilter() {
        return vignetteFilter;
    }

    public FilterAdjuster getSaturationFilter() {
        return saturationFilter;
    }

    public FilterAdjuster getContrastFilter() {
        return contrastFilter;
    }

}
