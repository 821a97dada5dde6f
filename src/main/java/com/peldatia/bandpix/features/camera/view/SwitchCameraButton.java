/*
 * Switches between the front and back cameras of the shared CameraHolder instance, and goes
 * invisible when one camera or fewer is reported. With a preview attached, a switch runs in
 * phases. blurInTimer raises the preview blur for 200 ms, then closes the camera and opens the
 * other one. The preview's setup-complete callback waits 350 ms and starts blurOutTimer, which
 * lowers the blur and clears the switching flag. The optional listener hears the start and the
 * end.
 */
package com.peldatia.bandpix.features.camera.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import butterknife.ButterKnife;

import com.peldatia.bandpix.features.camera.device.CameraAdapter;
import com.peldatia.bandpix.features.camera.device.CameraHolder;
import com.peldatia.bandpix.features.camera.view.base.RotateImageView;

import java.util.concurrent.atomic.AtomicBoolean;

public class SwitchCameraButton extends RotateImageView
        implements CameraAdapter.StateCallback, CameraPreview.CameraSetupListener {
  private CameraAdapter cameraController;
  private CameraPreview mCameraPreview;
  private SwitchCameraListener listener;

  /**
   * Set while a switch runs and cleared when the blur-out finishes; switchCamera returns early
   * while it is set.
   */
  private AtomicBoolean switching = new AtomicBoolean(false);

  public SwitchCameraButton(Context context) {
    super(context);
    init();
  }

  public SwitchCameraButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public SwitchCameraButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    cameraController = CameraHolder.getInstance();
    cameraController.addStateCallback(this);
    ButterKnife.bind(this);
  }

  private void updateVisibility() {
    setVisibility(cameraController.getCameraCount() > 1 ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    cameraController.addStateCallback(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    cameraController.removeStateCallback(this);
  }

  @Override
  public void onClosed() {
    // Nothing
  }

  /**
   * Visibility is updated through post, so it runs on this view's message queue after the camera
   * opens.
   */
  @Override
  public void onOpened() {
    post(new Runnable() {
      @Override
      public void run() {
        updateVisibility();
      }
    });
  }

  public void setCamerPreview(CameraPreview mCameraPreview) {
    this.mCameraPreview = mCameraPreview;
    this.mCameraPreview.setCameraSetupListener(this);
  }

  public interface SwitchCameraListener {
    void onSwitchStart();

    void onSwitchEnd();
  }

  /**
   * Counts down 200 ms with a 6 ms tick, lowering the radius by 0.4848485 each tick. 16 /
   * 0.4848485 is 33 steps, about the number of ticks in 200 ms. onFinish resets the fields so the
   * next switch starts again from 16.
   */
  private CountDownTimer blurOutTimer = new CountDownTimer(200, 6) {
    float blurRadius = 16f;
    float blurStep = 0.4848485f;

    public void onTick(long millisUntilFinished) {
      blurRadius -= blurStep;
      mCameraPreview.setBlurSize(Math.max(blurRadius, 0f));
    }

    /** 블러 사라지기 */
    public void onFinish() {
      mCameraPreview.setBlurEffect(false);
      mCameraPreview.setBlurSize(0f);
      switching.set(false);

      blurRadius = 16f;
      blurStep = 0.4848485f;

      if (listener != null) {
        listener.onSwitchEnd();
      }
    }
  };

  /**
   * Mirrors blurOutTimer, raising the radius from 0 up to a cap of 16. The first tick marks the
   * switch as running. When it finishes, the current camera is closed and the opposite-facing one
   * is opened.
   */
  private CountDownTimer blurInTimer = new CountDownTimer(200, 6) {
    float blurRadius = 0f;
    float blurStep = 0.4848485f;

    /** 블러 생성 */
    public void onTick(long millisUntilFinished) {
      if (!switching.get()) {
        switching.set(true);
      }

      blurRadius += blurStep;
      mCameraPreview.setBlurSize(Math.min(16f, blurRadius));
    }

    public void onFinish() {
      blurRadius = 0f;
      blurStep = 0.4848485f;

      cameraController.close();

      if (cameraController.isFrontFacing()) {
        cameraController.openBackCamera(getContext());
      } else {
        cameraController.openFrontCamera(getContext());
      }
    }
  };

  /**
   * Acts only while a switch is running. The 350 ms wait runs on a new thread so the calling
   * thread is not blocked. After it, any running blur-in is cancelled and the blur-out begins.
   * With no preview, the flag is simply cleared.
   */
  @Override
  public void onCameraSetupComplete() {
    if (mCameraPreview != null && switching.get()) {
      new Thread(new Runnable() {
        /** 카메라 세팅 완료됬을때 호출 */
        @Override
        public void run() {
          SystemClock.sleep(350L);
          blurInTimer.cancel();
          blurOutTimer.start();
        }
      }).start();
    } else if (switching.get()) switching.set(false);
  }

  public void switchCamera() {
    // 클릭 못하게
    if (switching.get()) {
      return;
    }

    if (listener != null) {
      listener.onSwitchStart();
    }

    // Without a preview, no blur timer will set the flag, so it is set here and the camera is
    // swapped at once.
    if (mCameraPreview != null) {
      mCameraPreview.setBlurEffect(true);
      blurInTimer.start();
    } else {
      switching.set(true);
      cameraController.close();

      if (cameraController.isFrontFacing()) {
        cameraController.openBackCamera(getContext());
      } else {
        cameraController.openFrontCamera(getContext());
      }
    }

    updateVisibility();
  }

  public void setSwithCameraListener(SwitchCameraListener listener) {
    this.listener = listener;
  }
}
