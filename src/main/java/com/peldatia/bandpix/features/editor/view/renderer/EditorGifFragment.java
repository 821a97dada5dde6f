/*
 * Shows a GIF sequence as a filtered live preview and exports it as a GIF file with overlay views
 * drawn onto each frame. onViewCreated creates a GifFrameLoader whose callbacks are moved to the
 * main thread, where they size the viewport and push frames into the GPUImageView; onResume and
 * onPause start and stop that loader. The filterType field is shared: setFilter changes the
 * preview filter, and saveImage reapplies the same type to every frame through applyFilter before
 * encoding.
 */
package com.peldatia.bandpix.features.editor.view.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import butterknife.BindView;

import com.peldatia.bandpix.BandPixApplication;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BaseFragment;
import com.peldatia.bandpix.features.camera.filter.FilterProcessor;
import com.peldatia.bandpix.features.camera.filter.FilterProcessor.FilterType;
import com.peldatia.bandpix.features.camera.quality.QualityLevel;
import com.peldatia.bandpix.features.camera.quality.ShotParams;
import com.peldatia.bandpix.features.editor.EditorActivity;
import com.peldatia.bandpix.util.GifFrameLoader;
import com.peldatia.util.DisplayUtils;
import com.nhncorp.nelo2.android.NeloLog;
import com.waynejo.androidndkgif.GifEncoder;

import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;

public class EditorGifFragment extends BaseFragment implements EditorRenderer {
  @BindView(R.id.editor_image_frame)
  View mViewport;

  @BindView(R.id.gpu_image_view)
  GPUImageView mGPUImageView;

  /**
   * Created in onViewCreated; onResume, onPause and encodeGifFrames all dereference it, so they
   * rely on the view having been created first.
   */
  private GifFrameLoader preview;
  private ArrayList<String> gifPathList;

  private Rect screenRect;

  private ShotParams rawDataInfo;

  /**
   * Current filter, shared by the on-screen preview and the export path; it starts as DEFAULT,
   * which applyFilter treats as no filter.
   */
  private FilterType filterType = FilterType.DEFAULT;

  /**
   * The argument keys written here are the ones onCreate reads back.
   */
  public static EditorGifFragment newInstance(ArrayList<String> gifPathList, ShotParams rawDataInfo) {
    EditorGifFragment fragment = new EditorGifFragment();

    Bundle args = new Bundle();
    args.putParcelable("gif_raw_data_info", rawDataInfo);
    args.putStringArrayList("gif_path_list", gifPathList);
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Renders sourceBitmap through the filter into an offscreen PixelBuffer of the same size, then
   * destroys the filter, image and buffer before returning the read-back bitmap. With a null or
   * DEFAULT type the result is a mutable copy unless _isModify is true, so a caller that recycles
   * the result, as encodeGifFrames does, leaves the source frame intact.
   */
  public static Bitmap applyFilter(FilterProcessor.FilterType filterType, Bitmap sourceBitmap, boolean _isModify) {
    if (filterType != null && filterType != FilterType.DEFAULT) {
      final GPUImageFilter filter = filterType.createFilter();

      final GPUImageRenderer renderer = new GPUImageRenderer(filter);
      final PixelBuffer gpuImageView = new PixelBuffer(sourceBitmap.getWidth(), sourceBitmap.getHeight());
      gpuImageView.setRenderer(renderer);

      renderer.setImageBitmap(sourceBitmap, _isModify);
      final Bitmap filteredBitmap = gpuImageView.getBitmap();

      filter.destroy();
      renderer.deleteImage();
      gpuImageView.destroy();

      return filteredBitmap;
    } else {
      if (!_isModify) {
        return sourceBitmap.copy(sourceBitmap.getConfig(), true);
      }

      return sourceBitmap;
    }
  }

  private static void drawViewToBitmap(View view, Bitmap destBitmap) {
    final Canvas c = new Canvas(destBitmap);
    // Scales the view up to cover the bitmap and centres it. Example: a 1080x1080 bitmap and a
    // 540x960 view give a ratio of max(2, 1.125) = 2, a 540x540 crop, deltaX 0 and deltaY 210, so
    // the middle square of the view fills the bitmap.
    final float realRatio = Math.max((float)destBitmap.getWidth() / (float)view.getWidth(),
        (float)destBitmap.getHeight() / (float)view.getHeight());

    final int croppedImageWidth = Math.round((float)destBitmap.getWidth() / realRatio);
    final int croppedImageHeight = Math.round((float)destBitmap.getHeight() / realRatio);
    final int deltaX = (view.getWidth() - croppedImageWidth) / 2;
    final int deltaY = (view.getHeight() - croppedImageHeight) / 2;

    //  crop content view bounds.
    c.scale(realRatio, realRatio);
    c.translate(-deltaX, -deltaY);

    view.draw(c);
  }

  /**
   * Runs on whatever thread subscribes to the Observable from saveImage. Frame size comes from the
   * first loaded frame, so an empty frame array throws here and ends in onError.
   */
  private void encodeGifFrames(QualityLevel qualityLevel, String path, View[] overlays, ObservableEmitter<Float> emitter) throws Exception {
    GifEncoder encoder = null;
    try {
      final Bitmap[] frames = preview.getFrames();

      final int width = frames[0].getWidth();
      final int height = frames[0].getHeight();

      GifEncoder.EncodingType encodingType = GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST;
      // Only HIGH switches to NORMAL_LOW_MEMORY; every other level keeps SIMPLE_FAST.
      switch (qualityLevel) {
        case MEDIUM:
          encodingType = GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST;
          break;
        case HIGH:
          encodingType = GifEncoder.EncodingType.ENCODING_TYPE_NORMAL_LOW_MEMORY;
          break;
      }

      // Kept only once init succeeds: close() on an encoder whose init failed hands the native
      // side a null handle and crashes the process.
      final GifEncoder opened = new GifEncoder();
      opened.init(width, height, path, encodingType);
      encoder = opened;

      final Thread currentThread = Thread.currentThread();
      for (int i = 0; i < frames.length; ++i) {
        // Cancellation is checked between frames: the encoder is closed, the partial file is
        // deleted and the interrupt flag is cleared before returning, and no further emitter
        // events follow.
        if (currentThread.isInterrupted()) {
          encoder.close();
          final File file = new File(path);
          file.delete();

          Thread.interrupted();
          return;
        }

        // Always a fresh bitmap, even when unfiltered, because it is drawn on and recycled below.
        final Bitmap content = applyFilter(filterType, frames[i], false);
        for (View overlay : overlays) {
          drawViewToBitmap(overlay, content);
        }

        encoder.encodeFrame(content, 70);
        content.recycle();

        // Progress is frames done over the total; for example, 10 frames emit 0.1 up to 1.0.
        emitter.onNext(((float)i + 1) / (float)preview.getFrames().length);
      }

      encoder.close();
      // Cleared so the catch block cannot close the encoder a second time if onComplete throws.
      encoder = null;
      emitter.onComplete();
    } catch (Exception e) {
      if (encoder != null) {
        encoder.close();
      }
      NeloLog.error(EditorGifFragment.class.getSimpleName(), e.getMessage(), null);
      emitter.onError(e);
    }
  }

  @Override
  public Observable<Float> saveImage(String path, final View... overlays) {
    // Quality is read when saveImage is called, not when the Observable is subscribed.
    final QualityLevel qualityLevel = BandPixApplication.from(getContext()).getComponent().getLocalDataSource().getCameraPreferences().getGifQuality();
    return Observable.create(emitter -> encodeGifFrames(qualityLevel, path, overlays, emitter));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final Bundle args = getArguments();
    if (args != null) {
      gifPathList = args.getStringArrayList("gif_path_list");
      rawDataInfo = args.getParcelable("gif_raw_data_info");
    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_editor_image;
  }

  @Override
  public void onPause() {
    preview.stopPreview();
    mGPUImageView.onPause();

    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

    preview.startPreview();
    mGPUImageView.onResume();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    screenRect = DisplayUtils.getScreenRect(getContext());

    final ViewGroup.LayoutParams viewLayoutParams = mGPUImageView.getLayoutParams();
    viewLayoutParams.width = screenRect.width();
    viewLayoutParams.height = screenRect.height();
    mGPUImageView.setLayoutParams(viewLayoutParams);
    // The GL view gets a filter for the current type and stays paused until onFirstFrameUi gives
    // it an image and resumes it.
    mGPUImageView.setScaleType(jp.co.cyberagent.android.gpuimage.GPUImage.ScaleType.CENTER_INSIDE);
    mGPUImageView.setFilter(filterType.createFilter());
    mGPUImageView.onPause();

    preview = new GifFrameLoader();
    preview.loadFrames(gifPathList, rawDataInfo, new GifFrameLoader.GifCallback() {
      @Override
      public void onFramesReady() {
        // Loader callbacks are posted to the main thread through an empty Observable observed
        // there, because they touch views and the activity.
        Observable.empty()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnComplete(() -> {
              final EditorActivity editorActivity = (EditorActivity) getActivity();
              if (editorActivity == null) {
                return;
              }
              // Releases the activity's preview latch, then starts playback; both steps are
              // skipped once the fragment is detached.
              editorActivity.getPreviewLatch().countDown();
              preview.startPreview();
            })
            .subscribe();
      }

      @Override
      public void setImage(Bitmap bitmap) {
        Observable.empty()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnComplete(() -> showImage(bitmap))
            .subscribe();
      }

      @Override
      public void onFirstFrame(Bitmap image) {
        Observable.empty()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnComplete(() -> onFirstFrameUi(image))
            .subscribe();
      }

      private void onFirstFrameUi(Bitmap bitmap) throws Exception {
        if (getActivity() == null) {
          return;
        }
        // Fits the first frame inside the screen while keeping its aspect ratio: a 480x480 frame
        // on a 1080x1920 screen uses min(2.25, 4) = 2.25, giving a 1080x1080 viewport.
        final float reMeasureRatio = Math.min(
            (float)screenRect.width() / (float)bitmap.getWidth(),
            (float)screenRect.height() / (float)bitmap.getHeight());

        final ViewGroup.LayoutParams layoutParams = mViewport.getLayoutParams();
        layoutParams.width = Math.round((float)bitmap.getWidth() * reMeasureRatio);
        layoutParams.height = Math.round((float)bitmap.getHeight() * reMeasureRatio);
        mViewport.setLayoutParams(layoutParams);

        mGPUImageView.setImage(bitmap);
        mGPUImageView.onResume();
      }

      private void showImage(Bitmap bitmap) throws Exception {
        mGPUImageView.setImage(bitmap);
      }
    });
  }

  @Override
  public void setFilter(FilterType filterType) {
    // Ignores null and the current type, so the preview gets a new filter object only when the
    // type changes; a running export picks up the new type from its next frame.
    if (filterType != null && filterType != this.filterType) {
      this.filterType = filterType;
      mGPUImageView.setFilter(this.filterType.createFilter());
    }
  }
}
