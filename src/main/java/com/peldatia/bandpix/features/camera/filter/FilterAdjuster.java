/*
 * Maps a 0–100 progress value onto one parameter of a GPUImage filter, choosing the mapping by the
 * filter's runtime class. The constructor picks a ParamAdjuster subclass in createAdjuster,
 * registers the given filter with it and applies a starting progress. Each later setProgress
 * interpolates linearly between that subclass's bounds and pushes the value into every filter the
 * adjuster holds, and addFilter can add to that list. Filters of any other class get no adjuster,
 * so every call does nothing except getProgress, which reports 50.
 */
package com.peldatia.bandpix.features.camera.filter;

import com.peldatia.bandpix.features.camera.filter2.BlurFilters;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * 선택된 색상 보정 아이템의 조절값(progress)을 이용해서 필터의 각종 파라메터를 셋팅하여
 * 효과가 적용될 수 있도록 처리하는 클래스
 */
public class FilterAdjuster {
    private final ParamAdjuster<? extends GPUImageFilter> adjuster;

    public FilterAdjuster(GPUImageFilter filter) {
        adjuster = createAdjuster(filter);
        if (adjuster != null) {
            // Vignette, aspect blur and sharpen start at progress 0, the first bound of each range
            // (vignette start 0.7, blur size 0, sharpness 0.0). Every other adjustable filter
            // starts at the midpoint, e.g. contrast 0.4 + 1.2 × 0.5 = 1.0 and exposure -1.6 + 3.2
            // × 0.5 = 0.0.
            if (filter instanceof GPUImageVignetteFilter
                    || filter instanceof BlurFilters.AspectBlurFilter
                    || filter instanceof GPUImageSharpenFilter) {
                adjuster.applyProgress(0);
            } else {
                adjuster.applyProgress(50);
            }
        }
    }

    private ParamAdjuster<? extends GPUImageFilter> createAdjuster(GPUImageFilter filter) {
        ParamAdjuster<? extends GPUImageFilter> adjuster = null;
        // The checks run in order and the first match wins. withFilter makes the given filter the
        // first entry of the new adjuster's list, and any other class yields null.
        if (filter instanceof BlurFilters.AspectBlurFilter) {
            adjuster = new BlurAdjuster().withFilter(filter);
        } else if (filter instanceof jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter) {
            adjuster = new ContrastAdjuster().withFilter(filter);
        } else if (filter instanceof jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter) {
            adjuster = new HueAdjuster().withFilter(filter);
        } else if (filter instanceof GPUImageWhiteBalanceFilter) {
            adjuster = new ColorTemperatureAdjuster().withFilter(filter);
        } else if (filter instanceof jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter) {
            adjuster = new SaturationAdjuster().withFilter(filter);
        } else if (filter instanceof GPUImageSharpenFilter) {
            adjuster = new SharpnessAdjuster().withFilter(filter);
        } else if (filter instanceof GPUImageVignetteFilter) {
            adjuster = new ToneAdjuster().withFilter(filter);
        }
        return adjuster;
    }

    /**
     * The added filter gets no value now; it keeps its own parameter until the next setProgress
     * pushes one into every held filter.
     */
    public void addFilter(GPUImageFilter filter) {
        if (adjuster != null) {
            adjuster.addFilter(filter);
        }
    }

    /**
     * This is the progress last recorded by interpolate, i.e. the last value applied. The fallback
     * of 50 matches ParamAdjuster's initial progress.
     */
    public int getProgress() {
        if (adjuster == null) {
            return 50;
        }
        return adjuster.getProgress();
    }

    public ParamAdjuster<?> getAdjuster() {
        return adjuster;
    }

    public void setProgress(int progress) {
        if (adjuster != null) {
            adjuster.applyProgress(progress);
        }
    }

    /**
     * interpolate both computes the value and records progress and bounds, so getProgress changes
     * only after a subclass's applyProgress has run over at least one filter. The private
     * constructor means subclasses can only be declared inside FilterAdjuster.
     */
    public abstract class ParamAdjuster<T extends GPUImageFilter> {
        private float minValue;
        private float maxValue;
        private List<T> filters = new ArrayList<>();
        private int progress = 50;

        private ParamAdjuster() {}

        /**
         * Progress is treated as a percentage, e.g. progress 25 between 2000 and 8000 gives 2000 +
         * 6000 × 25 / 100 = 3500. Values outside 0–100 are not clamped, so 120 gives 9200.
         */
        protected float interpolate(int progress, float minValue, float maxValue) {
            this.progress = progress;
            this.minValue = minValue;
            this.maxValue = maxValue;
            return minValue + (maxValue - minValue) * (float)progress / 100.0F;
        }


        /**
         * The cast is unchecked because of erasure. A filter of another class is accepted here and
         * fails with ClassCastException only when applyProgress iterates the list.
         */
        public void addFilter(GPUImageFilter filter) {
            filters.add((T) filter);
        }

        public ParamAdjuster<T> withFilter(GPUImageFilter filter) {
            filters.add((T) filter);
            return this;
        }

        public abstract void applyProgress(int progress);

        public int getProgress() {
            return progress;
        }

        public List<T> getFilters() {
            return filters;
        }
    }

    /**
     * The bounds run downward, so raising progress lowers vignette start: 0 gives 0.7, 50 gives
     * 0.35 and 100 gives 0.0.
     */
    private class ToneAdjuster extends ParamAdjuster<GPUImageVignetteFilter> {
        @Override
        public void applyProgress(int progress) {
            for (GPUImageVignetteFilter filter : getFilters()) {
                filter.setVignetteStart(interpolate(progress, 0.7F, 0.0F));
            }
        }
    }

    private class SharpnessAdjuster extends ParamAdjuster<GPUImageSharpenFilter> {
        @Override
        public void applyProgress(int progress) {
            for (GPUImageSharpenFilter filter : getFilters()) {
                filter.setSharpness(interpolate(progress, 0.0F, 4.0F));
            }
        }
    }

    private class SaturationAdjuster extends ParamAdjuster<jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter> {
        @Override
        public void applyProgress(int progress) {
            for (jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter filter : getFilters()) {
                filter.setSaturation(interpolate(progress, 0.0F, 2.0F));
            }
        }
    }

    private class ColorTemperatureAdjuster extends ParamAdjuster<GPUImageWhiteBalanceFilter> {
        @Override
        public void applyProgress(int progress) {
            for (GPUImageWhiteBalanceFilter filter : getFilters()) {
                filter.setTemperature(interpolate(progress, 2000.0F, 8000.0F));
            }
        }
    }

    /**
     * Progress drives setExposure between -1.6 and 1.6, e.g. 75 gives -1.6 + 3.2 × 0.75 = 0.8.
     */
    private class HueAdjuster extends ParamAdjuster<jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter> {
        @Override
        public void applyProgress(int progress) {
            for (jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter filter : getFilters()) {
                filter.setExposure(interpolate(progress, -1.6F, 1.6F));
            }
        }
    }

    private class ContrastAdjuster extends ParamAdjuster<jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter> {
        @Override
        public void applyProgress(int progress) {
            for (jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter filter : getFilters()) {
                filter.setContrast(interpolate(progress, 0.4F, 1.6F));
            }
        }
    }

    /**
     * Three parameters move together. Progress 0 gives blur size 0, start 0.5 and end 1.0; progress 100
     * gives 8, 0 and 0.
     */
    public class BlurAdjuster extends ParamAdjuster<BlurFilters.AspectBlurFilter> {
        /**
         * This holds the last ratio passed to setAspectRatio. It is assigned inside the loop, so
         * with an empty filter list it keeps its previous value.
         */
        float aspectRatio = 0.5F;

        @Override
        public void applyProgress(int progress) {
            for (BlurFilters.AspectBlurFilter filter : getFilters()) {
                filter.setBlurSize(interpolate(progress, 0.0F, 8.0F));
                filter.setVignetteStart(interpolate(progress, 0.5F, 0.0F));
                filter.setVignetteEnd(interpolate(progress, 1.0F, 0.0F));
            }
        }

        public void setAspectRatio(float aspectRatio) {
            for (BlurFilters.AspectBlurFilter filter : getFilters()) {
                filter.setAspectRatio(aspectRatio);
                this.aspectRatio = aspectRatio;
            }
        }
    }
}
