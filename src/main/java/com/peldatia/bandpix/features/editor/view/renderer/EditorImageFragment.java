/*
 * Shows one image in a GPU-backed preview and writes the edited result to a JPEG. A nested loader
 * reads the image's pixel size and EXIF orientation once, then decodes either the whole image or a
 * crop region with power-of-two sampling and out-of-memory retries. The preview path decodes at
 * screen size and lets the GPU view apply rotation, flips and filter. The save path decodes at
 * texture size and bakes orientation, filter and overlay views into the pixels on the CPU. Crop
 * ratios are stored as fractions of the raw, unrotated image, and rotation stays null until the
 * first load has run.
 */
package com.peldatia.bandpix.features.editor.view.renderer;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import butterknife.BindView;

import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.model.Media;
import com.peldatia.bandpix.features.base.BaseFragment;
import com.peldatia.bandpix.features.camera.filter.FilterAdjuster;
import com.peldatia.bandpix.features.camera.filter.FilterProcessor;
import com.peldatia.bandpix.features.camera.filter2.FilterStack;
import com.peldatia.bandpix.features.editor.EditorActivity;
import com.peldatia.bandpix.features.view.ThrobberDialog;
import com.peldatia.util.DisplayUtils;
import com.peldatia.util.ExifCopier;
import com.peldatia.util.ImageUtil;
import com.peldatia.util.IoUtil;
import com.peldatia.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.b.GlTextureUtils;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class EditorImageFragment extends BaseFragment implements EditorRenderer {
    private static class TransformUtils {
        public static Bitmap applyMatrix(Bitmap source, Matrix matrix, boolean recyclePreviousBitmap) {
            if (matrix == null) return source;

            // Works on a copy so the caller's matrix is left untouched. Mapping the source bounds
            // gives the output box, and the shift moves that box to the origin: a 100x50 bitmap
            // rotated 90 degrees maps to (-50,0,0,100), is shifted by 50 and drawn into a 50x100
            // bitmap.
            Matrix shiftMatrix = new Matrix(matrix);
            RectF newBitmapRatio = new RectF(0, 0, source.getWidth(), source.getHeight());
            shiftMatrix.mapRect(newBitmapRatio);
            shiftMatrix.postTranslate(-newBitmapRatio.left, -newBitmapRatio.top);

            // Width and height are rounded, so a fractional mapped size can gain or lose a pixel.
            Bitmap transformedBitmap = Bitmap.createBitmap(Math.round(newBitmapRatio.width()), Math.round(newBitmapRatio.height()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(transformedBitmap);
            canvas.drawBitmap(source, shiftMatrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));

            if (recyclePreviousBitmap) {
                source.recycle();
            }

            return transformedBitmap;
        }

        public static Matrix createMatrix(@NonNull Rotation rotation, boolean flipHorizontal, boolean flipVertical, Rect baseFrame) {
            // Null stands for the identity so callers can skip copying pixels altogether.
            if (rotation == Rotation.NORMAL && !flipHorizontal && !flipVertical) {
                return null;
            }

            Matrix transform = new Matrix();
            // Flips are applied before the rotation, and the final translate moves the turned
            // frame back to the origin. On the unit square at 90 degrees a point (x, y) ends at (1
            // - y, x), so the raw left half (0,0,0.5,1) becomes the displayed top half
            // (0,0,1,0.5).
            transform.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
            transform.postRotate(rotation.asInt());

            RectF rbounds = new RectF(baseFrame);
            transform.mapRect(rbounds);
            transform.postTranslate(-rbounds.left,-rbounds.top);

            return transform;
        }

        public static RectF mapRect(@NonNull RectF rect, Matrix matrix) {
            // Maps a copy, so the passed rectangle is not changed.
            RectF imageRatio = new RectF(rect);
            matrix.mapRect(imageRatio);
            return imageRatio;
        }

        public static RectF unmapRect(@NonNull RectF rect, Matrix matrix) {
            Matrix reverse = new Matrix();
            // Inverse of the same matrix, used to turn displayed crop fractions back into
            // raw-image fractions.
            matrix.invert(reverse);
            return mapRect(rect, reverse);
        }
    }

    /**
     * Holds the source URI plus the pixel bounds and EXIF orientation read once in the
     * constructor; the decode methods reuse those bounds without reading the header again.
     */
    private static class BitmapLoader {
        private final Context mContext;
        private final Uri uri;
        private int exifOrientation;
        private Rect imageBounds;

        public  BitmapLoader(@NonNull Context context, Uri uri) throws IOException {
            this.mContext = context;
            this.uri = uri;
            readExifOrientation();
        }

        private void readExifOrientation() throws IOException {
            InputStream stream = null;

            try {
                stream = mContext.getContentResolver().openInputStream(uri);
                BitmapFactory.Options option = new BitmapFactory.Options();
                // A bounds-only decode reads the size without allocating pixels; the size is in
                // raw, unrotated orientation.
                option.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(stream, null, option);
                imageBounds = new Rect(0, 0, option.outWidth, option.outHeight);
            } finally {
                IoUtil.closeQuietly(stream);
            }

            try {
                // A fresh stream is needed because the first one was consumed. If the header can't
                // be parsed the error is only logged and exifOrientation keeps its default 0,
                // which getRotation treats as normal.
                stream = mContext.getContentResolver().openInputStream(uri);
                ImageHeaderParser headerParser = new ImageHeaderParser(stream);
                exifOrientation = headerParser.getOrientation();
            } catch (Exception e) {
                LogUtil.logDebug(e, "ImageController", "FAIL_TO_GET_EXIF_ORIENTATION");
            } finally {
                IoUtil.closeQuietly(stream);
            }
        }

        public static Bitmap scaleBitmap(@Nullable Bitmap source, int width, int height, boolean recycle) {
            if (source == null) {
                return null;
            }

            // Compares long side to long side and short side to short side, so portrait and
            // landscape targets give the same factor. Example: 4000x3000 into 1080x1920 gives
            // min(1920/4000, 1080/3000) = 0.36, so the result is 1440x1080.
            float scale = Math.min((float)(Math.max(width, height)) / Math.max(source.getWidth(), source.getHeight()),
                    (float)(Math.min(width, height)) / Math.min(source.getWidth(), source.getHeight()));
            // Factors of 0.9 or more return the source untouched, so a bitmap is never upscaled or
            // resampled for a small change.
            if (scale < 0.9) {
                Bitmap scaled = Bitmap.createScaledBitmap(source, (int) (source.getWidth() * scale), (int) (source.getHeight() * scale), true);
                if (recycle) {
                    source.recycle();
                }

                return scaled;
            }

            return source;
        }

        public static int calculateSampleSize(int width, int height, int reqWidth, int reqHeight) {
            // Integer division of the same long/short pairs; both requested sides must be non-zero
            // or this throws ArithmeticException.
            int sampleSize = Math.min(Math.max(width, height) / Math.max(reqWidth, reqHeight),
                    Math.min(width, height) / Math.min(reqWidth, reqHeight));
            // Values above 2 are rounded down to a power of two: 8000x6000 against 1080x1920 gives
            // min(4, 5) = 4 and stays 4, while 3 becomes 2. Values below 1 become 1.
            if (sampleSize > 2) {
                return (int) Math.pow(2, (int) (Math.log(sampleSize) / Math.log(2)));
            }

            return Math.max(1, sampleSize);
        }

        public Bitmap decodeRegion(int reqWidthInPx, int reqHeightInPx, RectF cropRatio) throws IOException {
            int imageWidth = imageBounds.width();
            int imageHeight = imageBounds.height();
            // cropRatio holds fractions 0..1 of the raw image, so (0.25, 0, 0.75, 1) on a
            // 4000x3000 image gives the pixel rect (1000, 0, 3000, 3000).
            Rect crop = new Rect(
                    (int)(imageWidth * cropRatio.left),
                    (int)(imageHeight * cropRatio.top),
                    (int)(imageWidth * cropRatio.right),
                    (int)(imageHeight * cropRatio.bottom)
            );

            int sampleSize = calculateSampleSize(crop.width(), crop.height(), reqWidthInPx, reqHeightInPx);
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inSampleSize = sampleSize;
            option.inPreferredConfig = Bitmap.Config.ARGB_8888;

            InputStream stream = null;
            BitmapRegionDecoder decoder = null;
            OutOfMemoryError error = null;
            try {
                stream = mContext.getContentResolver().openInputStream(uri);
                decoder = BitmapRegionDecoder.newInstance(stream, false);
                // Up to three attempts; each OutOfMemoryError doubles inSampleSize, so a start of
                // 2 tries 2, 4 and 8 before giving up.
                for (int i = 3; i > 0; i--) {
                    try {
                        // Returning from inside the try still runs the finally below, which
                        // recycles the decoder and closes the stream.
                        return decoder.decodeRegion(crop, option);
                    } catch (OutOfMemoryError e) {
                        error = e;
                        option.inSampleSize <<= 1;
                    }
                }
            } finally {
                if (decoder != null) {
                    decoder.recycle();
                }
                IoUtil.closeQuietly(stream);
            }

            // Reached only after three out-of-memory failures; the last error is kept as the
            // cause.
            throw new IOException(error);
        }

        /**
         * Same retry rule as decodeRegion but over the whole image; the result may be null, which
         * scaleBitmap passes through.
         */
        public Bitmap getBitmap(int reqWidthInPx, int reqHeightInPx) throws IOException {
            int sampleSize = calculateSampleSize(imageBounds.width(), imageBounds.height(), reqWidthInPx, reqHeightInPx);

            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inSampleSize = sampleSize;
            option.inPreferredConfig = Bitmap.Config.ARGB_8888;

            InputStream stream = null;
            OutOfMemoryError error = null;
            try {
                for (int i = 3; i > 0; i--) {
                    try {
                        // decodeStream consumes the stream, so each retry closes the old one and
                        // opens a new one.
                        IoUtil.closeQuietly(stream);
                        stream = mContext.getContentResolver().openInputStream(uri);
                        return BitmapFactory.decodeStream(stream, null, option);
                    } catch (OutOfMemoryError e) {
                        error = e;
                        option.inSampleSize <<= 1;
                    }
                }
            } finally {
                IoUtil.closeQuietly(stream);
            }

            throw new IOException(error);
        }

        public Rotation getRotation() {
            // Transpose and transverse are expressed as a horizontal flip (see isFlipHorizontal)
            // plus 270 or 90 degrees. Orientations without a rotation, including an unread 0, give
            // NORMAL.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: return Rotation.ROTATION_90;
                case ExifInterface.ORIENTATION_ROTATE_180: return Rotation.ROTATION_180;
                case ExifInterface.ORIENTATION_ROTATE_270: return Rotation.ROTATION_270;
                case ExifInterface.ORIENTATION_TRANSPOSE: return Rotation.ROTATION_270;
                case ExifInterface.ORIENTATION_TRANSVERSE: return Rotation.ROTATION_90;
                default: return Rotation.NORMAL;
            }
        }

        public boolean isFlipHorizontal() {
            return
                    exifOrientation == ExifInterface.ORIENTATION_FLIP_HORIZONTAL ||
                    exifOrientation == ExifInterface.ORIENTATION_TRANSPOSE ||
                    exifOrientation == ExifInterface.ORIENTATION_TRANSVERSE;
        }

        public boolean isFlipVertical() {
            return exifOrientation == ExifInterface.ORIENTATION_FLIP_VERTICAL;
        }

        public Rect getImageBounds() {
            return imageBounds;
        }
    }

    private Media media;
    private ThrobberDialog loadingDialog;
    /**
     * Crop as fractions of the raw, unrotated image; null means the full image. getCropRatio and
     * setCropRatio convert it to and from the displayed orientation.
     */
    private RectF cropRatio;

    /**
     * Remembered so the save path can build a fresh instance of the same filter for the CPU pass.
     */
    private FilterProcessor.FilterType filterType = FilterProcessor.FilterType.DEFAULT;

    private GPUImageFilter filter = filterType.createFilter();
    /**
     * Filter stack rendered by the GPU view; updateViewportSize requires its blend filter's
     * adjuster to be a BlurAdjuster.
     */
    private FilterStack cameraFilter;

    @BindView(R.id.editor_image_frame)
    View mViewport;

    @BindView(R.id.gpu_image_view)
    GPUImageView mGPUImageView;

    private boolean flipHorizontal;
    private boolean flipVertical;
    /**
     * Null until the first load reads the EXIF orientation and calls setOrientation.
     */
    private Rotation rotation;
    private BitmapLoader bitmapLoader;
    /**
     * Screen-size decode reused by prepareBitmap; the mappers never recycle it, and onDestroy
     * does.
     */
    private Bitmap cachedBitmap;
    /**
     * Set in onViewCreated; prepareBitmap and updateViewportSize need it before they run.
     */
    private Rect screenRect;

    private Function<Bitmap, Bitmap> orientationMapper = new Function<Bitmap, Bitmap>() {
        @Override
        public Bitmap apply(Bitmap source) {
            // Rotates or flips into a new bitmap and recycles the input unless it is the shared
            // cache. Without any rotation or flip, the same bitmap passes through.
            Matrix matrix = TransformUtils.createMatrix(rotation, flipHorizontal, flipVertical, new Rect(0, 0, source.getWidth(), source.getHeight()));
            return matrix != null ? TransformUtils.applyMatrix(source, matrix, source != cachedBitmap) : source;
        }
    };

    private Function<Bitmap, Bitmap> filterMapper = new Function<Bitmap, Bitmap>() {
        @Override
        public Bitmap apply(Bitmap source) {
            // Builds a separate stack from the bitmap's height/width ratio and cameraFilter, with
            // a new base filter of the current type, then filters on the CPU. The input is
            // recycled unless it is the cache.
            float aspectRatio = (float)source.getHeight() / source.getWidth();
            FilterStack filter = new FilterStack(aspectRatio, cameraFilter);
            filter.setBaseFilter(filterType.createFilter());
            return FilterProcessor.applyFilter(filter, source, source != cachedBitmap);
        }
    };

    //region Transformation Logics

    private void loadBitmap(RectF cropRatio, int maxWidth, int maxHeight, ObservableEmitter<Bitmap> emitter) throws Exception {
        // Called from the Observable.create body, so it runs on whatever thread subscribes; that
        // is io for both callers here.
        try {
            // Double-checked creation, so concurrent subscriptions build a single loader. The EXIF
            // orientation is applied here, once, and this is what first sets rotation and the
            // flips.
            if (bitmapLoader == null) {
                synchronized (EditorImageFragment.class) {
                    if (bitmapLoader == null) {
                        bitmapLoader = new BitmapLoader(getContext(), media.getUri());
                        setOrientation(bitmapLoader.getRotation(), bitmapLoader.isFlipHorizontal(), bitmapLoader.isFlipVertical());
                    }
                }
            }

            Bitmap bitmap = null;
            // A crop decodes only its region. Both paths then shrink the result to the bounds with
            // scaleBitmap, recycling the larger decode.
            if (cropRatio != null) {
                bitmap = bitmapLoader.decodeRegion(maxWidth, maxHeight, cropRatio);
                bitmap = BitmapLoader.scaleBitmap(bitmap, maxWidth, maxHeight, true);
            } else {
                bitmap = bitmapLoader.getBitmap(maxWidth, maxHeight);
                bitmap = BitmapLoader.scaleBitmap(bitmap, maxWidth, maxHeight, true);
            }

            emitter.onNext(bitmap);
            emitter.onComplete();
        } catch (IOException e) {
            emitter.onError(e);
        }
    }

    /**
     * The Media is stored under the key "uri" and read back in onCreate.
     */
    public static EditorImageFragment newInstance(Media media) {
        EditorImageFragment editorImageController = new EditorImageFragment();
        Bundle args = new Bundle();
        args.putParcelable("uri", media);
        editorImageController.setArguments(args);
        return editorImageController;
    }

    private void updateViewportSize() {
        // There is nothing to size until the first load has read the image bounds.
        if (bitmapLoader == null) return;

        Rect baseRect = bitmapLoader.getImageBounds();
        int imageWidth = baseRect.width();
        int imageHeight = baseRect.height();

        // Crop fractions scale the raw size: a 4000x3000 image with a crop width of 0.5 gives
        // 2000x3000.
        if (cropRatio != null) {
            imageWidth = (int)(imageWidth * cropRatio.width());
            imageHeight = (int)(imageHeight * cropRatio.height());
        }

        // Worked example: a 4000x3000 image at NORMAL on a 1080x1920 screen leaves imageWidth 3000
        // and imageHeight 4000 after the swap. At 90 or 270 degrees there is no swap, because the
        // displayed width is already the raw height.
        if (rotation == Rotation.NORMAL || rotation == Rotation.ROTATION_180) {
            int tmp = imageWidth;
            imageWidth = imageHeight;
            imageHeight = tmp;
        }

        // imageHeight now holds the displayed width and imageWidth the displayed height
        float viewportWidth = screenRect.width();
        float viewportHeight = screenRect.height();
        // Fits the image inside the screen: in the example min(1080/4000, 1920/3000) = 0.27, which
        // gives a 1080x810 viewport.
        float scale = Math.min(viewportWidth / imageHeight, viewportHeight / imageWidth);

        final ViewGroup.LayoutParams layoutParams = mViewport.getLayoutParams();
        layoutParams.width = Math.round(imageHeight * scale);
        layoutParams.height = Math.round(scale * imageWidth);

        // setOrientation can reach this from the loader's background thread, so in that case the
        // layout change is posted to the UI thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mViewport.setLayoutParams(layoutParams);
                }
            });
        } else {
            mViewport.setLayoutParams(layoutParams);
        }

        // The blur aspect ratio is displayed height over displayed width, 0.75 in the example. The
        // cast fails unless the blend filter's adjuster is a BlurAdjuster.
        FilterAdjuster.BlurAdjuster blurFilter = (FilterAdjuster.BlurAdjuster) cameraFilter.getBlendFilter().getAdjuster();
        blurFilter.setAspectRatio((float)imageWidth / imageHeight);
    }

    //endregion

    //region Editor Image Fragment Life-cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            media = getArguments().getParcelable("uri");
        }

        // The stack starts with the default filter and is handed to the GPU view in onViewCreated.
        cameraFilter = new FilterStack();
        cameraFilter.setBaseFilter(filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the filter stack, then recycles the cache, which the mappers never recycle.
        cameraFilter.destroy();

        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The screen size sets both the GPU view's size and the decode target for the preview.
        screenRect = DisplayUtils.getScreenRect(getContext());

        ViewGroup.LayoutParams layoutParams = mGPUImageView.getLayoutParams();
        layoutParams.width = screenRect.width();
        layoutParams.height = screenRect.height();
        mGPUImageView.setLayoutParams(layoutParams);
        mGPUImageView.setScaleType(jp.co.cyberagent.android.gpuimage.GPUImage.ScaleType.CENTER_INSIDE);
        mGPUImageView.setFilter(cameraFilter);
        // Rendering is paused until showBitmap has an image and calls onResume.
        mGPUImageView.onPause();

        reloadImage();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_editor_image;
    }

    //endregion

    public void requestRender() {
        mGPUImageView.requestRender();
    }

    private void setCachedBitmap(Bitmap cachedBitmap) throws Exception {
        this.cachedBitmap = cachedBitmap;
    }

    private void showBitmap(Bitmap bitmap) throws Exception {
        // Drops the previous texture before the new bitmap is uploaded.
        mGPUImageView.getGPUImage().deleteImage();
        mGPUImageView.setImage(bitmap);
        mGPUImageView.onResume();

        // The viewport is resized after each new bitmap because a crop change alters the aspect.
        // The latch countdown that follows requires the host activity to be an EditorActivity.
        updateViewportSize();
        ((EditorActivity)getActivity()).getPreviewLatch().countDown();
    }

    private void showLoading(Disposable disposable) throws Exception {
        loadingDialog = new ThrobberDialog(getContext());
        loadingDialog.show();
    }

    private void showLoadError(Throwable e) throws Exception {
        LogUtil.logError(e, "EditImage", "FAIL TO LOAD BITMAP");
        // Any load error ends the screen, because the dialog's button finishes the activity.
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.band_pick_network_error)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        androidx.core.app.ActivityCompat.finishAfterTransition(getActivity());
                    }
                }).show();
    }

    private void hideLoading() throws Exception {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void reloadImage() {
        // The preview decodes with the crop but without orientation or filter, which the GPU view
        // applies itself. Decoding runs on io and the callbacks run on the main thread, except
        // doOnSubscribe, which runs on the thread that calls reloadImage, so callers must be on
        // the main thread for the dialog. The empty final handlers end the chain; the error
        // handler keeps RxJava from raising an unhandled-error crash after doOnError has shown the
        // dialog.
        this.prepareBitmap(true, false, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> { showLoading(disposable); })
                .doFinally(() -> { hideLoading(); })
                .doOnNext(bitmap -> { showBitmap(bitmap); })
                .doOnError((Consumer<Throwable>) error -> { showLoadError(error); })
                .subscribe(bitmap -> { }, error -> { });
    }

    private void drawOverlay(View overlay, Bitmap src) {
        // Draws straight into src, which therefore must be mutable.
        Canvas canvas = new Canvas(src);
        int width = mViewport.getWidth();
        int height = mViewport.getHeight();

        // The overlay is laid out in viewport pixels. Scaling by the smaller bitmap/viewport ratio
        // maps it onto the saved bitmap: for example, 4096x3072 over 1080x810 gives about 3.79.
        float scaleX = (float)src.getWidth() / width;
        float scaleY = (float)src.getHeight() / height;
        float scale = Math.min(scaleX, scaleY);
        canvas.scale(scale, scale);

        // Overlays larger than the viewport are centered on it: a 1920-high overlay over an
        // 810-high viewport shifts up by 555 before drawing.
        int dx = -((overlay.getWidth() - width) / 2);
        int dy = -((overlay.getHeight() - height) / 2);
        canvas.translate(dx, dy);

        overlay.draw(canvas);
    }

    /**
     * Shows the toast on failure; tells whether the file was written.
     */
    private boolean notifySaveResult(Boolean saveSuccess) throws Exception {
        if (!saveSuccess) {
            Toast.makeText(getContext(), getString(R.string.camera_picture_save_failed), Toast.LENGTH_SHORT).show();
        }

        return saveSuccess;
    }

    private Boolean saveBitmap(View[] overlays, String dest, Bitmap bitmap) throws Exception {
        // Overlays are drawn in array order, so later ones cover earlier ones.
        for (View view : overlays) {
            drawOverlay(view, bitmap);
        }

        // Saves as JPEG at quality 90. On success the source file's EXIF is copied over with the
        // new pixel size; on failure the partial file is removed.
        boolean saveSuccess = ImageUtil.saveJpeg(dest, bitmap, 90, false);
        if (saveSuccess) {
            ExifCopier.copyExif(media.getPath(), dest, bitmap.getWidth(), bitmap.getHeight());

        } else {
            File destFile = new File(dest);
            destFile.delete();
        }

        // The bitmap is recycled whatever the outcome, so callers can't use it after this call.
        bitmap.recycle();
        return saveSuccess;
    }

    @Override
    public Observable<Float> saveImage(String dest, View... overlays) {
        // Both output sides are capped at 4096, or at the GL texture limit if that is lower; a
        // 2048 limit gives 2048.
        int maxTextureSize = Math.min(GlTextureUtils.getMaxTextureSize(), 4096);
        // Unlike the preview, saving always decodes afresh with the crop, then bakes orientation
        // and filter into the pixels, because the file can't use the GPU view's transforms. The
        // toast step moves to the main thread, and subscribeOn makes the decode and save run on
        // io. A failed save is filtered out, so the Observable completes without emitting 1.0.
        return loadScaledBitmap(maxTextureSize, maxTextureSize, cropRatio)
                .map(orientationMapper).map(filterMapper)
                .map(bitmap -> saveBitmap(overlays, dest, bitmap))
                .observeOn(AndroidSchedulers.mainThread())
                .filter(saved -> notifySaveResult(saved)).map(saved -> 1.0f)
                .subscribeOn(Schedulers.io());
    }

    public void setOrientation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // A null rotation is ignored and leaves the previous state.
        if (rotation == null) return;

        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;

        // The GPU view rotates the preview without re-decoding. The viewport is then resized
        // because 90 and 270 swap width and height.
        mGPUImageView.getGPUImage().setRotation(rotation, flipHorizontal, flipVertical);

        updateViewportSize();
    }

    public Observable<Bitmap> loadScaledBitmap(int reqWidth, int reqHeight, RectF cropRatio) {
        // Deferred: nothing is read until subscription, and each subscription decodes again.
        return Observable.create((ObservableOnSubscribe<Bitmap>) emitter -> {
            this.loadBitmap(cropRatio, reqWidth, reqHeight, emitter);
        });
    }

    public Observable<Bitmap> prepareBitmap(boolean withCrop, boolean withOrientation, boolean withFilter) {
        Observable<Bitmap> loader;
        // With a crop, the region is decoded each time at screen size and never cached. Otherwise
        // the cached decode is reused, and the first such load fills the cache.
        if (cropRatio != null && withCrop) {
            loader = loadScaledBitmap(screenRect.width(), screenRect.height(), cropRatio);
        } else {
            if (cachedBitmap != null) {
                loader = Observable.just(cachedBitmap);
            } else {
                loader = loadScaledBitmap(screenRect.width(), screenRect.height(), cropRatio)
                        .doOnNext(bitmap -> { setCachedBitmap(bitmap); });
            }
        }

        // The mappers keep the cache alive because they compare against cachedBitmap before
        // recycling.
        if (withOrientation) {
            loader = loader.map(orientationMapper);
        }

        if (withFilter) {
            loader = loader.map(filterMapper);
        }

        return loader;
    }

    public RectF getCropRatio() {
        if (cropRatio == null) {
            return null;
        }

        // Converts the stored raw fractions into the displayed orientation through the unit-square
        // matrix; createMatrix has the 90-degree example.
        Matrix matrix = TransformUtils.createMatrix(rotation, flipHorizontal, flipVertical, new Rect(0, 0, 1, 1));
        if (matrix != null) {
            return TransformUtils.mapRect(cropRatio, matrix);
        }

        return cropRatio;
    }

    public void setCropRatio(RectF cropRatio) {
        if (cropRatio != null) {
            // Inverse of getCropRatio: displayed fractions are turned back into raw ones before
            // storing, so decodeRegion can apply them to the raw bounds. A null crop clears the
            // crop, and the reload then uses the cache.
            Matrix matrix = TransformUtils.createMatrix(rotation, flipHorizontal, flipVertical, new Rect(0, 0, 1, 1));
            if (matrix != null) {
                cropRatio = TransformUtils.unmapRect(cropRatio, matrix);
            }
        }

        this.cropRatio = cropRatio;
        reloadImage();
    }

    @Override
    public void setFilter(FilterProcessor.FilterType filterType) {
        // Only the preview stack changes here; filterType is kept so saveImage can rebuild the
        // same filter for the CPU pass.
        this.filterType = filterType;
        cameraFilter.setBaseFilter(filterType.createFilter());
        mGPUImageView.requestRender();
    }

    public FilterStack getCameraFilter() {
        return cameraFilter;
    }

    public Rotation getRotation() {
        return rotation;
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }
}
