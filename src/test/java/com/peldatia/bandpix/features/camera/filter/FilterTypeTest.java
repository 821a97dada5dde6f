/*
 * Checks the camera filter catalogue and the adjustable filter chain under Robolectric. The first
 * test builds every FilterType's filter and expects a non-empty GPUImageFilterGroup whose lookup
 * passes already hold their decoded tables. It also pins the ordinal lookup. The second test sets
 * slider progress on a FilterStack and reads the resulting private filter fields by reflection
 * through value. It then checks that a copied stack keeps those settings and that setBaseFilter
 * swaps the head of the chain.
 */
package com.peldatia.bandpix.features.camera.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.camera.filter.FilterProcessor.FilterType;
import com.peldatia.bandpix.features.camera.filter2.BlurFilters;
import com.peldatia.bandpix.features.camera.filter2.FilterStack;
import com.peldatia.bandpix.features.camera.filter2.LookupFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

@RunWith(RobolectricTestRunner.class)
public class FilterTypeTest {

    @Test
    public void everyFilterTypeBuildsItsFilterGroupFromTheAppResources() {
        // With 21 types the valid ordinals run from 0 to 20, which the fromOrdinal checks at the
        // end rely on.
        assertEquals(21, FilterType.values().length);
        for (FilterType type : FilterType.values()) {
            GPUImageFilter filter = type.createFilter();
            // The type name is the assertion message, so a failure names the type that broke.
            assertTrue(type.name(), filter instanceof GPUImageFilterGroup);
            List<GPUImageFilter> passes = ((GPUImageFilterGroup) filter).getFilters();
            assertFalse(type.name(), passes.isEmpty());
            for (GPUImageFilter pass : passes) {
                // drawable/raw lookup tables are decoded when the filter is built
                if (pass instanceof GPUImageLookupFilter) {
                    // A width of 512 shows the table bitmap is already decoded right after
                    // createFilter returns.
                    assertEquals(type.name(), 512, ((GPUImageLookupFilter) pass).getBitmap().getWidth());
                }
            }
            // Only TOON reports no intensity support; every other type must report it.
            assertEquals(type != FilterType.TOON, type.isIntensitySupported());
        }
        // raw tables of LookupFilter are 256x256 RGB
        assertEquals(256 * 256 * 3, LookupFilter.loadLookupBuffer(R.raw.song).remaining());
        // 21 is one past the last ordinal and is expected to fall back to DEFAULT, while 20, the
        // last ordinal, maps to TOON.
        assertSame(FilterType.DEFAULT, FilterType.fromOrdinal(21));
        assertSame(FilterType.TOON, FilterType.fromOrdinal(20));
    }

    @Test
    public void adjustSlidersSetTheFiltersTheyAreWiredTo() {
        // A fresh stack starts from its own defaults; each setProgress below puts one slider at 0,
        // 50 or 100.
        FilterStack stack = new FilterStack();
        stack.getToneFilter().setProgress(100);
        stack.getSharpenFilter().setProgress(0);
        stack.getOverlayFilter().setProgress(100);
        stack.getBlendFilter().setProgress(100);
        stack.getVignetteFilter().setProgress(50);
        stack.getSaturationFilter().setProgress(100);
        stack.getContrastFilter().setProgress(0);

        // These are the expected field values for the progress settings above, so a change to how
        // a slider maps progress to a filter parameter breaks one of them. value reads the first
        // matching filter in chain order.
        assertEquals(8000f, value(stack, GPUImageWhiteBalanceFilter.class, "temperature"), 0.01f);
        assertEquals(-1.6f, value(stack, GPUImageExposureFilter.class, "exposure"), 0.001f);
        assertEquals(1.6f, value(stack, GPUImageContrastFilter.class, "contrast"), 0.001f);
        assertEquals(0.35f, value(stack, GPUImageVignetteFilter.class, "vignetteStart"), 0.001f);
        assertEquals(4f, value(stack, GPUImageSharpenFilter.class, "sharpness"), 0.001f);
        assertEquals(0f, value(stack, GPUImageSaturationFilter.class, "saturation"), 0.001f);
        int blurPasses = 0;
        for (GPUImageFilter filter : stack.getFilters()) {
            if (filter instanceof BlurFilters.AspectBlurFilter) {
                blurPasses++;
                assertEquals(8f, (float) ReflectionHelpers.getField(filter, "blurSize"), 0.001f);
                assertEquals(0f, (float) ReflectionHelpers.getField(filter, "vignetteEnd"), 0.001f);
            }
        }
        // Exactly two AspectBlurFilter passes are expected, and both must carry the same blur size
        // and vignette end.
        assertEquals(2, blurPasses);

        // the editor's save path copies every slider into a fresh stack with the image's aspect
        FilterStack copy = new FilterStack(1.5f, stack);
        assertEquals(1.6f, value(copy, GPUImageContrastFilter.class, "contrast"), 0.001f);
        assertEquals(100, copy.getBlendFilter().getProgress());
        for (GPUImageFilter filter : copy.getFilters()) {
            if (filter instanceof BlurFilters.AspectBlurFilter) {
                // Every blur pass in the copy carries the new 1.5 aspect ratio instead of the
                // source's.
                assertEquals(1.5f, (float) ReflectionHelpers.getField(filter, "aspectRatio"), 0.001f);
            }
        }

        // the selected filter type goes first in the chain, replacing the previous one
        GPUImageFilter aqua = FilterType.AQUA.createFilter();
        // SHINE is set only to be replaced. AQUA's group must end up at index 0, and index 1 must
        // not be a leftover group such as SHINE's, so the base filter is swapped rather than
        // stacked.
        copy.setBaseFilter(FilterType.SHINE.createFilter());
        copy.setBaseFilter(aqua);
        assertSame(aqua, copy.getFilters().get(0));
        assertFalse(copy.getFilters().get(1) instanceof GPUImageFilterGroup);
    }

    /**
     * Returns the named float field of the first filter, in chain order, that is an instance of
     * type, and fails the test with an AssertionError if there is none; ReflectionHelpers reads
     * the field even when it is private.
     */
    private static float value(FilterStack stack, Class<? extends GPUImageFilter> type, String field) {
        for (GPUImageFilter filter : stack.getFilters()) {
            if (type.isInstance(filter)) {
                return ReflectionHelpers.getField(filter, field);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not in the stack");
    }
}
