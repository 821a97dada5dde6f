/*
 * Renders a still bitmap through a GPUImage filter off screen, and defines the catalogue of
 * selectable filters. applyFilter first shrinks oversized input to maxPictureSize. It then wires
 * the filter into a GPUImageRenderer attached to a PixelBuffer of the bitmap's size, reads the
 * rendered result back, and tears down the filter, the image and the buffer. FilterType pairs each
 * entry with a display-name string resource, a flag for whether intensity adjustment applies, and
 * a factory that builds a new filter on every call. LiveFilterRenderer uses that factory and flag
 * for the live preview.
 */
package com.peldatia.bandpix.features.camera.filter;

import android.graphics.Bitmap;

import com.peldatia.bandpix.BandPixApplication;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.camera.filter2.AppleFilter;
import com.peldatia.bandpix.features.camera.filter2.AquaFilter;
import com.peldatia.bandpix.features.camera.filter2.CeremonyFilter;
import com.peldatia.bandpix.features.camera.filter2.Curve1988Filter;
import com.peldatia.bandpix.features.camera.filter2.EleganceFilter;
import com.peldatia.bandpix.features.camera.filter2.FairyTaleFilter;
import com.peldatia.bandpix.features.camera.filter2.CompositeFilterGroup;
import com.peldatia.bandpix.features.camera.filter2.GreetingFilterGroup;
import com.peldatia.bandpix.features.camera.filter2.PassthroughFilter;
import com.peldatia.bandpix.features.camera.filter2.PlanetFilterGroup;
import com.peldatia.bandpix.features.camera.filter2.RiddleFilterGroup;
import com.peldatia.bandpix.features.camera.filter2.SecretFilterGroup;
import com.peldatia.bandpix.features.camera.filter2.SongFilterGroup;
import com.peldatia.bandpix.features.camera.filter2.StarFilterGroup;
import com.peldatia.bandpix.features.camera.filter2.SunsetFilterGroup;
import com.peldatia.bandpix.features.camera.filter2.ThursdayFilterGroup;
import com.peldatia.bandpix.features.camera.filter2.UniverseFilterGroup;
import com.peldatia.bandpix.features.camera.filter2.VenusFilterGroup;
import com.peldatia.bandpix.features.camera.filter2.VintageFilterGroup;
import com.peldatia.bandpix.features.camera.filter2.WildBirdFilter;
import com.peldatia.bandpix.features.camera.filter2.YoungFilter;

import com.peldatia.util.ImageUtil;
import com.peldatia.util.LogUtil;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.b.GlTextureUtils;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterProcessor {
    private static final String TAG = "FilterProcessor";
    /**
     * Evaluated once at class load as the smaller of the GL maximum texture size and 4096. It is
     * the bound applyFilter scales to.
     */
    private static final int maxPictureSize = Math.min(GlTextureUtils.getMaxTextureSize(), 4096);

    private FilterType selectedFilter = FilterType.DEFAULT;

    /**
     * 필터가 적용된 비트맵 생성
     *
     * @param gpuImageFilter   GPU 필터
     * @param b                원본 비트맵
     * @param flipHorizontally 뒤집기 여부
     */
    public static Bitmap applyFilter(final GPUImageFilter gpuImageFilter, Bitmap b,
                                     boolean flipHorizontally) {
        // Scaling is triggered if either side exceeds the bound; a side exactly equal to
        // maxPictureSize passes unchanged. The caller's flip flag is handed to scaleBitmap, and
        // flipHorizontally is then set to true for the render step.
        if (b.getWidth() > maxPictureSize || b.getHeight() > maxPictureSize) {
            LogUtil.logDebugMessage("bitmap is too large.. width and height must be <= " + maxPictureSize);
            b = ImageUtil.scaleBitmap(b, maxPictureSize, maxPictureSize,
                    flipHorizontally);
            flipHorizontally = true;
        }
        LogUtil.logDebugMessage("PICTURE SIZE : " + b.getWidth() + "*"
                + b.getHeight());
        LogUtil.logDebugMessage("MAX_PICTURE_SIZE : " + maxPictureSize);

        LogUtil.logDebugMessage("-- filter getBitmap start --");
        // 끝날때 recycle 하지 않음 [ 중요 ]
        // 비트맵 객체 생성후 GPUImage 로 하여금 필터 동작하도록 함

        final GPUImageRenderer gpuImageRenderer = new GPUImageRenderer(
                gpuImageFilter);

        // Width and height are read after any scaling, so the off-screen buffer matches the bitmap
        // that is actually rendered.
        int width = b.getWidth();
        int height = b.getHeight();

        PixelBuffer dummyGlSurfaceView = new PixelBuffer(
                width, height);

        // The renderer is attached to the buffer and given the image before getBitmap reads the
        // buffer. Teardown below comes only after the result bitmap exists.
        dummyGlSurfaceView.setRenderer(gpuImageRenderer);
        gpuImageRenderer.setImageBitmap(b, flipHorizontally);

        final Bitmap result = dummyGlSurfaceView.getBitmap();

        LogUtil.logDebugMessage("-- filter getBitmap done -- ");
        // The filter passed in is destroyed here. A caller that renders again needs a new filter,
        // for example from FilterType.createFilter.
        gpuImageFilter.destroy();
        gpuImageRenderer.deleteImage();
        dummyGlSurfaceView.destroy();

        return result;
    }

    /**
     * fromOrdinal relies on declaration order, so inserting or reordering constants changes which
     * filter a stored ordinal selects. Of the 21 entries, only TOON reports intensitySupported
     * false.
     */
    public enum FilterType {
        /**
         * DEFAULT builds a PassthroughFilter. It is also the fallback of fromOrdinal and the
         * initial type of LiveFilterRenderer.
         */
        DEFAULT(R.string.filter_name_original, true) {
            @Override
            public GPUImageFilter createFilter() {
                return new PassthroughFilter(BandPixApplication.getContext());
            }
        },
        SHINE(R.string.filter_name_shine, true) {
            @Override
            public GPUImageFilter createFilter() {
                return new RiddleFilterGroup(BandPixApplication.getContext());
            }
        },
        APPLEMINT(R.string.filter_name_applemint, true) {
            @Override
            public GPUImageFilter createFilter() {
                return new FairyTaleFilter(BandPixApplication.getContext());
            }
        },
        PINK_MELON(R.string.filter_name_pinkmelon, true) {
            @Override
            public GPUImageFilter createFilter() {
                return new ThursdayFilterGroup(BandPixApplication.getContext());
            }
        },
        HOLAHOLA(R.string.filter_name_holahola, true) {
            @Override
            public GPUImageFilter createFilter() {
                return new GreetingFilterGroup(BandPixApplication.getContext());
            }
        },
        /**
         * This is one of two entries whose filter constructor takes an extra int argument, here 0;
         * SUNRISE is the other.
         */
        SEXY_TINT(R.string.filter_name_sexytint, true) {
            @Override
            public GPUImageFilter createFilter() {
                return new AppleFilter(BandPixApplication.getContext(), 0);
            }
        },
        YOUNG(R.string.filter_name_young, true) {
            @Override
            public GPUImageFilter createFilter() {
                return new YoungFilter(BandPixApplication.getContext());
            }
        },
        MACARON(R.string.filter_name_macaron, true) {
            @Override
            public GPUImageFilter createFilter() {
                return new PlanetFilterGroup(BandPixApplication.getContext());
            }
        },
        YUMMY(R.string.filter_name_yummy, true) {
            @Override
            public GPUImageFilter createFilter() {
                return new SongFilterGroup(BandPixApplication.getContext());
            }
        },
        WILDBIRD(R.string.filter_name_wildbird, true) {
            @Override
            public GPUImageFilter createFilter() {
                return new WildBirdFilter(BandPixApplication.getContext());
            }
        },
        SUNSET(R.string.filter_name_sunset, true) {
            @Override
            public GPUImageFilter createFilter() {
                return new SunsetFilterGroup(BandPixApplication.getContext());
            }
        },
        COCOA(R.string.filter_name_cocoa, true) {
            @Override
            public GPUImageFilter createFilter() {
                return new Curve1988Filter(BandPixApplication.getContext());
            }
        },
        MANGO(R.string.filter_name_mango, true) {
            @Override
            public GPUImageFilter createFilter() {
                return new VenusFilterGroup(BandPixApplication.getContext());
            }
        },
        AQUA(R.string.filter_name_aqua, true) {
            @Override
            public GPUImageFilter createFilter() {
                return new AquaFilter(BandPixApplication.getContext());
            }
        },
        SHERBET(R.string.filter_name_sherbet, true) {
            @Override
            public GPUImageFilter createFilter() {
                return new CeremonyFilter(BandPixApplication.getContext());
            }
        },
        CAMELLIA(R.string.filter_name_camellia, true) {
            @Override
            public GPUImageFilter createFilter() {
                return new SecretFilterGroup(BandPixApplication.getContext());
            }
        },
        ELEGANCE(R.string.filter_name_elegance, true) {
            @Override
            public GPUImageFilter createFilter() {
                return new EleganceFilter(BandPixApplication.getContext());
            }
        },
        SUNRISE(R.string.filter_name_sunrise, true) {
            @Override
            public GPUImageFilter createFilter() {
                return new VintageFilterGroup(BandPixApplication.getContext(), 0);
            }
        },
        STAR(R.string.filter_name_star, true) {
            @Override
            public GPUImageFilter createFilter() {
                return new StarFilterGroup(BandPixApplication.getContext());
            }
        },
        /**
         * B_AND_W and TOON build groups without a Context; every other entry passes the
         * application context.
         */
        B_AND_W(R.string.filter_name_b_and_w, true) {
            @Override
            public GPUImageFilter createFilter() {
                return new UniverseFilterGroup();
            }
        },
        /**
         * Because intensity is unsupported here, LiveFilterRenderer.renderFrame never inserts the
         * secondary sharpen pass while TOON is selected, even with mirroring on.
         */
        TOON(R.string.filter_name_toon, false) {
            @Override
            public GPUImageFilter createFilter() {
                return new CompositeFilterGroup();
            }
        };

        private int nameResId;
        private boolean intensitySupported;

        FilterType(int nameResId, boolean intensitySupported) {
            this.nameResId = nameResId;
            this.intensitySupported = intensitySupported;
        }


        /**
         * This is a linear scan over values(). Any ordinal outside 0–20, including a negative one,
         * falls back to DEFAULT instead of throwing as values()[ordinal] would.
         */
        public static FilterType fromOrdinal(int ordinal) {
            for (FilterType filterType : FilterType.values()) {
                if (filterType.ordinal() == ordinal) return filterType;
            }
            return DEFAULT;
        }

        public int getNameResId() {
            return nameResId;
        }

        /**
         * LiveFilterRenderer runs ifNeedInit() and then onOutputSizeChanged(width, height) on the
         * result before drawing with it.
         */
        public abstract GPUImageFilter createFilter();

        /**
         * LiveFilterRenderer reads this on every live frame, together with the mirror flag, to
         * decide whether the sharpen pass joins the chain.
         */
        public boolean isIntensitySupported() {
            return intensitySupported;
        }
    }
}
