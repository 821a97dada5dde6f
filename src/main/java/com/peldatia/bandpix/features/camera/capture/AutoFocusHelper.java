package com.peldatia.bandpix.features.camera.capture;

import android.annotation.TargetApi;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.peldatia.bandpix.features.camera.device.CameraAdapter;
import com.peldatia.bandpix.features.camera.view.FocusView;
import com.peldatia.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Autofocus 관련 코드 집단. 화면 터치하고 그쪽에 포커스를 잡는 기능
 */
public class AutoFocusHelper {

  private FocusView focusView;
  private CameraAdapter cameraController;
  private Camera.AutoFocusCallback autoFocusCallback;
  private boolean autoFocusEnabled = true;
  /**
   * Gate for taps: startAreaFocus proceeds only while this is true. It is set false while a focus
   * request is being prepared on the camera thread, and true again once autoFocus has been issued
   * or the request could not be made.
   */
  private AtomicBoolean focusing = new AtomicBoolean(true);

  public AutoFocusHelper(CameraAdapter cameraController, FocusView focusView) {
    this.cameraController = cameraController;
    this.focusView = focusView;
    this.autoFocusCallback = new Camera.AutoFocusCallback() {
      @Override
      public void onAutoFocus(boolean success, Camera camera) {
        try {
          Camera.Parameters params = camera.getParameters();
          float[] val = new float[3];
          params.getFocusDistances(val);
          LogUtil.logDebug(AutoFocusHelper.class.getSimpleName(), "Optimal Focus Distance(meters): "
              + val[Camera.Parameters.FOCUS_DISTANCE_OPTIMAL_INDEX]);
        } finally {
          // Runs in finally so the focus indicator is hidden even if reading the focus distances
          // throws.
          if (autoFocusEnabled && focusView != null) {
            focusView.setFocusVisible(false);
          }
        }
      }
    };
  }

  protected synchronized void startAreaFocus(final int x, final int y, final View view) {
    try {
      // Taps that arrive while an earlier request is still being prepared are dropped.
      if (!focusing.get()) return;
      cameraController.postToCameraThread(new Runnable() {
        public void run() {
          // No area focus on the front camera
          if (cameraController.isFrontFacing()) {
            return;
          }

          focusing.set(false);
          try {
          focusView.post(new Runnable() {
            @Override
            public void run() {
              if (autoFocusEnabled && focusView != null) focusView.setVisibility(View.INVISIBLE);
              if (autoFocusEnabled && focusView != null) focusView.setFocusVisible(true);
            }
          });

          // get the current camera device
          Camera cameraDevice = cameraController.getCamera();
          if (cameraDevice != null) {
            cameraController.cancelAutoFocus();

            int areaFocusSize = 128;
            // turnCamera is true, so the tap is rotated into sensor orientation before mapping.
            // The size 128 is in camera area units (-1000..1000), not view pixels.
            calculateFocusArea(cameraDevice, x, y, areaFocusSize, true, new Point(view.getWidth(), view.getHeight()));
            cameraController.autoFocus(autoFocusCallback);
          }
          } finally {
            focusing.set(true);
          }
        }
      });
    } catch (RuntimeException exc) {
      LogUtil.logError(exc, AutoFocusHelper.class.getSimpleName(), "AREA AUTOFOCUS FAILED");
    }
  }

  /**
   * Maps a view coordinate into the camera area space of -1000..1000. A negative x or y leaves the
   * list null, which clears any focus areas.
   */
  @TargetApi(14)
  protected void calculateFocusArea(Camera cameraDevice, int x, int y, int areaFocusSize,
                                    boolean turnCamera, Point previewViewSize) {
    List<Camera.Area> focusAreas = null;

    if ((x >= 0) && (y >= 0)) {
      int halfPreviewWidth, halfPreviewHeight;

      // when the camera is turned the dimensions are flipped
      if (!turnCamera) {
        halfPreviewHeight = previewViewSize.y >> 1;
        halfPreviewWidth = previewViewSize.x >> 1;
      } else {
        halfPreviewHeight = previewViewSize.x >> 1;
        halfPreviewWidth = previewViewSize.y >> 1;

        // we also need to flip the x, y coordinates
        int finalX = y;
        // Example: a 1080x1920 view tapped at (540, 960) gives half width 960 and half height 540.
        // It becomes x=960 and y=1080-540=540, which scales to (0, 0). The result is the rect
        // (-64, -64, 64, 64), centred on the tap.
        int finalY = previewViewSize.x - x;
        x = finalX;
        y = finalY;
      }

      float weightX = 1000.0f / halfPreviewWidth;
      float weightY = 1000.0f / halfPreviewHeight;
      float scaledX = weightX * (x - halfPreviewWidth);
      float scaledY = weightY * (y - halfPreviewHeight);
      int left = ((int) scaledX) - areaFocusSize / 2;
      int top = ((int) scaledY) - areaFocusSize / 2;
      int right = left + areaFocusSize;
      int bottom = top + areaFocusSize;

      // Only the outer edges are clamped, keeping the rect inside the -1000..1000 range.
      if (left < -1000) {
        left = -1000;
      }

      if (top < -1000) {
        top = -1000;
      }

      if (right > 1000) {
        right = 1000;
      }

      if (bottom > 1000) {
        bottom = 1000;
      }

      Rect focusRect = new Rect(left, top, right, bottom);
      focusAreas = new ArrayList<Camera.Area>();

      // Create the area list to be set.
      Camera.Area focusArea = new Camera.Area(focusRect, 1000);
      focusAreas.add(focusArea);
    }

    // pass focus area data to apply changes
    applyFocusArea(cameraDevice, focusAreas);
  }

  // pass in a list of camera focus areas that is used to put the parameters in the cameraDevice
  protected void applyFocusArea(Camera cameraDevice, List<Camera.Area> focusAreas) {
    // With no camera, nothing is applied.
    if (cameraDevice == null) return;

    try {
      Camera.Parameters params = cameraDevice.getParameters();
      // Switches to FOCUS_MODE_AUTO so that the autoFocus call that follows uses this area.
      params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
      params.setFocusAreas(focusAreas);
      cameraDevice.setParameters(params);
    } catch (Exception exc) {
      LogUtil.logError(exc, AutoFocusHelper.class.getSimpleName(), "AREA AUTOFOCUS FAILED");
    }
  }

  /** Called when the preview is touched. */
  public boolean onTouchFocus(View v, MotionEvent event) {
    // Ignore tap events when front camera is active
    if (cameraController.isFrontFacing()) {
      // Returns false so the touch is not consumed on the front camera.
      return false;
    }

    // use area focus if device supports it (need to use target API 14 or higher)
    if (getSdkVersion() >= 14) {
      LogUtil.logDebug(AutoFocusHelper.class.getSimpleName(), "SUPPORT AREA FOCUS. CURRENT SDK VERSION : " + Build.VERSION.SDK_INT);

      // The indicator is shown only when autoFocusEnabled is true, but focusing is requested
      // either way.
      if (autoFocusEnabled) {
        focusView.setVisibility(View.VISIBLE);
        focusView.centerAt(event.getX(), event.getY());
      }
      focusAtTouch(v, event);
      return true;
    }
    LogUtil.logDebug(AutoFocusHelper.class.getSimpleName(), "NOT SUPPORT AREA FOCUS. CURRENT SDK VERSION : " + Build.VERSION.SDK_INT);
    return false;
  }

  protected int getSdkVersion() {
    return Build.VERSION.SDK_INT;
  }

  protected void focusAtTouch(View v, MotionEvent event) {
    startAreaFocus((int) event.getX(), (int) event.getY(), v);
  }
}
