/*
 * Waits for three startup messages, identified by what values 0, 1 and 2, and calls onReady on the
 * listener. Once 0 and 1 have both arrived, the condition in checkReady stays true, so onReady
 * fires again on every later message. Message 2 only matters once onReady has already fired.
 * Messages are dropped after the activity has been collected.
 */
package com.peldatia.bandpix.features.camera.capture;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.peldatia.bandpix.features.camera.CameraActivity;

import java.lang.ref.WeakReference;

// 비동기 두개 및 카메라 준비 완료
// 1. 카메라 준비 완료
// 2. 프리뷰 그려짐
// 3. 리스트 로딩 완료

public class CameraHandler extends Handler {

  /**
   * Held weakly so that queued messages do not keep the activity alive. It is only checked for
   * null and never used beyond that.
   */
  private WeakReference<CameraActivity> activityRef;

  private boolean firstReceived = false;
  private boolean secondReceived = false;
  private boolean thirdReceived = false;
  private boolean notified = false;
  private CameraReadyListener readyListener;

  public CameraHandler(CameraActivity activity, CameraReadyListener listener) {
    super();
    this.activityRef = new WeakReference<>(activity);
    this.readyListener = listener;
  }

  private void checkReady() {
    // Fires on the message that completes the pair 0 and 1, whatever their order. For example, 1
    // then 0 fires on the 0, and a later 2 fires again.
    if (secondReceived && firstReceived || (notified && thirdReceived)) {
      readyListener.onReady();
      notified = true;
    }
  }

  @Override
  public void handleMessage(Message msg) {
    int what = msg.what;
    Log.d(CameraHandler.class.getSimpleName(), "CameraHandler [" + this + "]: what=" + what);

    CameraActivity robj = activityRef.get();
    if (robj == null) {
      Log.w(CameraHandler.class.getSimpleName(), "CameraHandler.handleMessage: activity is null");
      return;
    }

    switch (what) {
      case 0:
        firstReceived = true;
        break;
      case 1:
        secondReceived = true;
        break;
      case 2:
        thirdReceived = true;
        break;
      default:
        // Thrown on the handler's thread for any what outside 0 to 2, after the activity check has
        // passed.
        throw new RuntimeException("unknown msg " + what);
    }

    checkReady();
  }

  public interface CameraReadyListener {

    void onReady();

  }

}
