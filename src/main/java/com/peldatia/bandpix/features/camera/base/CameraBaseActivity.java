/*
 * Gives the camera screens their shared lifecycle. On create it shows a blocking dialog if
 * external storage is unavailable, and while resumed it tracks device orientation and pushes the
 * snapped angle to subclasses through setDirection. It also offers a version check at most about
 * once a day. That check queries the remote service and then either forces an update dialog or
 * posts an update notification. The injected context, preferences and service fields must be
 * filled in first, and any pending check is disposed in onDestroy.
 */
package com.peldatia.bandpix.features.camera.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.OrientationEventListener;

import io.reactivex.disposables.Disposable;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.model.ApplicationVersionInfo;
import com.peldatia.bandpix.data.model.NotificationData;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.data.remote.BandPixService;
import com.peldatia.bandpix.features.base.BaseActivity;
import com.peldatia.bandpix.features.camera.device.CameraAdapter;
import com.peldatia.bandpix.features.camera.device.CameraHolder;
import com.peldatia.bandpix.features.camera.device.RotationHolder;
import com.peldatia.bandpix.util.NotificationHelper;

public abstract class CameraBaseActivity extends BaseActivity {

    /**
     * Left package-private so CameraActivityInjector, in the same package, can assign it.
     * checkAppVersion uses it without a null check.
     */
    BandPixService bandPixService;
    protected AlertDialog alertDialog;
    /**
     * Filled from the CameraHolder singleton at construction and fetched again in onCreate, so
     * subclasses share one camera settings object.
     */
    protected CameraAdapter cameraSettings = CameraHolder.getInstance();
    protected AppPreferences dataStore;
    Context mContext;
    private OrientationEventListener orientationListener;
    private Disposable versionCheckDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adds FLAG_ACTIVITY_CLEAR_TASK to this activity's stored Intent object. Code that reads
        // getIntent() later sees the flag.
        getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The storage check runs before super.onCreate. If storage is not mounted, confirming the
        // dialog finishes the activity.
        showStorageDialog(new Runnable() {
            @Override
            public void run() {
                CameraBaseActivity.this.finish();
            }
        });
        super.onCreate(savedInstanceState);
        this.cameraSettings = CameraHolder.getInstance();
    }

    // Shows a blocking dialog when external storage is not mounted.
    private void showStorageDialog(final Runnable runnable) {
        // The dialog is always built and kept in alertDialog, even when storage is mounted.
        // Because it is not cancelable, back or outside taps cannot dismiss it, and only the
        // confirm button closes it and runs the callback.
        this.alertDialog = new AlertDialog.Builder(this).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runnable.run();
            }
        }).create();
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            this.alertDialog.setMessage(getString(R.string.external_storage_not_mounted));
            this.alertDialog.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is disabled and dropped so no sensor events arrive while paused. onResume
        // then builds a fresh one.
        if (this.orientationListener != null) {
            this.orientationListener.disable();
            this.orientationListener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rate 3 is SensorManager's normal delay. A new listener is created on every resume,
        // paired with the disable in onPause.
        this.orientationListener = new OrientationEventListener(getApplicationContext(), 3) {
            final int ROTATION_0 = 1;
            final int ROTATION_90 = 2;
            final int ROTATION_180 = 3;
            final int ROTATION_270 = 4;
            // Holds the last snapped position as 1 to 4, matching the constants above. It starts
            // at 0, which matches no branch test, so the first event with a known angle always
            // writes RotationHolder.
            private int rotation = 0;

            // Snaps the sensor angle to a quarter turn and reports the current direction on every event.
            @Override
            public void onOrientationChanged(int orientation) {
                int degree;
                // Angles from 45 to 315 take the inner branches. For example, 100 sets 270, 200
                // sets 180 and 300 sets 90. Otherwise, including the -1 reported when the angle is
                // unknown, the else branch sets 0, but only when the stored position is not
                // already 1. When it is 1, an angle such as 10 matches no inner test and nothing
                // changes. RotationHolder is written only on a change of position.
                if (orientation >= 45 && orientation <= 315 || this.rotation == 1) {
                    if (orientation >= 45 && orientation < 135 && this.rotation != 4) {
                        this.rotation = 4;
                        degree = 270;
                        RotationHolder.setRotation(degree);
                    } else if (orientation >= 135 && orientation < 225 && this.rotation != 3) {
                        this.rotation = 3;
                        degree = 180;
                        RotationHolder.setRotation(degree);
                    } else if (orientation >= 225 && orientation <= 315 && this.rotation != 2) {
                        this.rotation = 2;
                        degree = 90;
                        RotationHolder.setRotation(degree);
                    }
                } else {
                    this.rotation = 1;
                    degree = 0;
                    RotationHolder.setRotation(degree);
                }
                // Runs on every event, even without a change, passing the value RotationHolder
                // currently holds.
                CameraBaseActivity.this.setDirection(RotationHolder.getRotation());
            }
        };
        this.orientationListener.enable();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a pending check from delivering results, which would otherwise show a
        // dialog or notification from a destroyed activity.
        if (this.versionCheckDisposable != null) {
            this.versionCheckDisposable.dispose();
            this.versionCheckDisposable = null;
        }
        super.onDestroy();
    }

    /**
     * Receives RotationHolder's value on each orientation event. This listener sets that value to
     * 0, 90, 180 or 270.
     */
    protected abstract void setDirection(int i);

    protected void checkAppVersion() {
        long nowTime = System.currentTimeMillis();
        // Math.abs makes a stored time in the future, such as after a clock change, count as
        // elapsed too. A stored time of 0 always counts as more than a day.
        long checkVersionInterval = Math.abs(this.dataStore.getAccountPreferences().getLastVersionCheckTime() - nowTime);
        // The timestamp is updated on every call, before the decision. So the day is measured from
        // the previous call, not from the previous server request, and a failed request is not
        // retried until a day later.
        this.dataStore.getAccountPreferences().setLastVersionCheckTime(nowTime);
        // Ask the server only when more than a day has passed since the last check.
        if (checkVersionInterval > 86400000) {
            final CameraBaseActivity cameraBaseActivity = this;
            // An earlier request still in flight is cancelled, so only the latest result reaches
            // the handlers.
            if (this.versionCheckDisposable != null) {
                this.versionCheckDisposable.dispose();
            }
            // The request runs on the io scheduler, and its result, error or completion is
            // delivered on the main thread, where dialogs and notifications can be shown.
            this.versionCheckDisposable = this.bandPixService.getApplicationVersionInfo("bandpix", "android", "1.0", "1.4.8").subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(info -> cameraBaseActivity.handleVersionInfo(info), throwable -> onVersionCheckError(throwable), () -> onVersionCheckCompleted());
        }
    }

    private void handleVersionInfo(final ApplicationVersionInfo info) throws Exception {
        timber.log.Timber.e("checkAppVersion_onNext");
        // A null result is ignored. A forced update takes precedence over a normal update.
        if (info != null) {
            if (info.isNeedForceUpdate()) {
                // Resetting the stored time to 0 makes the next checkAppVersion call ask the
                // server again at once.
                this.dataStore.getAccountPreferences().setLastVersionCheckTime(0L);
                String content = String.format(getString(R.string.update_content), info.getVersion());
                final CameraBaseActivity cameraBaseActivity = this;
                // The dialog is built on the injected mContext. Confirming opens the install URL
                // but keeps the activity, while cancelling finishes it.
                new AlertDialog.Builder(this.mContext).setMessage(content).setCancelable(true).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent installIntent = new Intent("android.intent.action.VIEW");
                        installIntent.setData(Uri.parse(info.getInstallUrl()));
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        CameraBaseActivity.this.mContext.startActivity(installIntent);
                    }
                }).setOnCancelListener(dialog -> cameraBaseActivity.finishOnCancel(dialog)).create().show();
            } else if (info.isNeedUpdate()) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(info.getInstallUrl()));
                String msgTitle = getString(R.string.update_title);
                String msgContent = String.format(getString(R.string.update_content), info.getVersion());
                NotificationHelper.showNotification(intent, this.mContext, new NotificationData(msgTitle, msgContent, R.mipmap.ic_launcher, R.drawable.small_noti_icon));
            }
        }
    }

    private void finishOnCancel(DialogInterface dialog) {
        finish();
    }

    /**
     * Only logs. Because checkAppVersion already stored the new time, no retry happens for another
     * day.
     */
    private static void onVersionCheckError(Throwable throwable) throws Exception {
        timber.log.Timber.e("checkAppVersion_onError");
    }

    private static void onVersionCheckCompleted() throws Exception {
        timber.log.Timber.e("checkAppVersion_onCompleted");
    }
}
