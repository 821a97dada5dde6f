/*
 * Shows the installed app version and asks the remote service for the latest one. A latest-version
 * label and a store button appear only when the server reports a newer version. onCreate sets up
 * the toolbar, then runs the request on an I/O thread and handles the reply on the main thread.
 * onDestroy disposes of that subscription.
 */
package com.peldatia.bandpix.features.camera.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.remote.BandPixService;
import com.peldatia.bandpix.features.base.BackNavigationToolBar;
import com.peldatia.bandpix.features.base.BaseActivity;

public class VersionActivity extends BaseActivity implements BackNavigationToolBar.BackListener {
    @BindView(R.id.toolbar)
    BackNavigationToolBar mToolBar;

    @BindView(R.id.current_version)
    TextView mCurrentVersion;

    @BindView(R.id.latest_version)
    TextView mLatestVersion;

    @BindView(R.id.btn_goto_market)
    TextView mBtnMarket;

    /**
     * Package-private so that VersionActivityInjector can set it; it stays null until the
     * injection in onCreate.
     */
    BandPixService bandPixService;

    io.reactivex.disposables.Disposable mVersionDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before the version request below, which uses bandPixService.
        getAppComponent().inject(this);
        mToolBar.setBackListener(this);
        mToolBar.setTitle(getString(R.string.setting_version));
        mToolBar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.toolbar_title_color));
        mToolBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
        mToolBar.setBackIcon(R.drawable.btn_actionbar_arrow);

        // The current version is a fixed string here, in the request, and in the comparison, so
        // all three must change together.
        mCurrentVersion.setText(getString(R.string.setting_version_current) + " 1.4.8");

        // The request runs on the I/O scheduler, and its result is delivered on the main thread,
        // where touching the views is allowed.
        mVersionDisposable = bandPixService.getApplicationVersionInfo("bandpix", "android", "1.0", "1.4.8")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(appVersionInfo -> {
                    timber.log.Timber.e("checkAppVersion_onNext");
                    // A missing reply or a missing version leaves the label and the button as they
                    // were.
                    if (appVersionInfo == null || appVersionInfo.getVersion() == null) {
                        return;
                    }

                    String latestVersion = appVersionInfo.getVersion();
                    String currentVersion = String.valueOf("1.4.8");
                    // Versions are compared as dotted numbers, part by part: "1.10.0" counts as
                    // newer than "1.4.8" because 10 > 4, a missing part counts as 0, and an equal
                    // version keeps the update row hidden.
                    String[] latest = latestVersion.split("\\."), current = currentVersion.split("\\.");
                    int order = 0;
                    // The loop stops at the first unequal part. For "1.4.10" against "1.4.8" it
                    // compares 1 with 1, then 4 with 4, then 10 with 8, and ends with order 1. A
                    // non-numeric part makes Integer.parseInt throw, and RxJava passes that to the
                    // error handler.
                    for (int i = 0; order == 0 && i < Math.max(latest.length, current.length); i++) {
                        order = Integer.compare(i < latest.length ? Integer.parseInt(latest[i]) : 0, i < current.length ? Integer.parseInt(current[i]) : 0);
                    }
                    // Only a strictly newer server version shows the label and the store button;
                    // an older one (order below zero) changes nothing.
                    if (order > 0) {
                        String latestVersionText = getString(R.string.setting_version_latest) + " " + latestVersion;
                        mLatestVersion.setText(latestVersionText);
                        mLatestVersion.setVisibility(View.VISIBLE);
                        mBtnMarket.setVisibility(View.VISIBLE);
                    }
                }, error -> {
                    timber.log.Timber.e("checkAppVersion_onError");
                }, () -> {
                    timber.log.Timber.e("checkAppVersion_onCompleted");
                });
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a late reply from updating the views of a destroyed activity.
        if (mVersionDisposable != null) {
            mVersionDisposable.dispose();
        }
        super.onDestroy();
    }

    @OnClick(R.id.btn_goto_market)
    public void gotoMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.peldatia.bandpix"));
        startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_version;
    }

    @Override
    public void onBack() {
        onBackPressed();
    }
}
