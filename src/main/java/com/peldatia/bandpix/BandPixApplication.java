package com.peldatia.bandpix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.bumptech.glide.g_2;
import com.peldatia.bandpix.data.AuthException;
import com.peldatia.bandpix.data.model.Phase;
import com.peldatia.bandpix.di.component.AppComponent;
import com.peldatia.bandpix.di.component.DaggerAppComponent;
import com.peldatia.bandpix.di.module.AppModule;
import com.peldatia.bandpix.features.login.LoginActivity;
import com.peldatia.core.upload.UploadManager;
import com.peldatia.core.upload.model.ServerEnvironment;
import com.peldatia.util.RxBus;
import com.google.android.gms.analytics.h;
import com.nhncorp.nelo2.android.l;
import com.nhncorp.nelo2.android.p;

/**
 * appContext and tracker are static and are set in onCreate, so they are null before it runs.
 */
public class BandPixApplication extends androidx.j.b_2 {

    private static h tracker;

    RxBus dataComponent;

    /**
     * The cast only holds while BandPixApplication is the process's application class.
     */
    public static BandPixApplication from(Context context) {
        return (BandPixApplication) context.getApplicationContext();
    }

    private static Context appContext;
    /**
     * Null until onCreate has run.
     */
    @Deprecated
    public static Context getContext() {
        return appContext;
    }

    private AppComponent component;

    public static h getTracker() {
        return tracker;
    }

    private void initCore(Context context) {
        // Initializes UploadManager only once per process.
        if (!UploadManager.isInitialized()) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String version = packageInfo.versionName;
                UploadManager.initialize(
                        context,
                        ServerEnvironment.releaseEnvironment,
                        context.getCacheDir(),
                        "band pix",
                        version);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when initialize above threw and was caught.
            UploadManager.setServiceUserId("id");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        // Must run before the bus subscription below, which reads dataComponent.
        component = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .build();
        component.inject(this);

        p.a(this, "log-collector.example", 10006, "YOUR_NELO_PROJECT", "1.4.8");
        p.a(l.ERROR);
        // AppConfig.phase is fixed at RELEASE, so this branch is skipped as the code stands.
        if (AppConfig.phase == Phase.DEV) {
             e.a.a_2.a(new e.a.a_2.a_3());
        }
        g_2.z(this);

        initCore(this);

        // opens the login screen whenever an auth error is posted on the bus
        RxBus rxBus = dataComponent;
        // Each AuthException posted on the bus opens a new login screen.
        rxBus.observe(AuthException.class)
                .c(b.a.a.b.a_2.abL())
                .d(b.a.h.a_2.acs())
                .d(this::openLogin);

        // getTracker returns null until this line runs.
        tracker = com.google.android.gms.analytics.d_2.ab(this).iO(R.xml.global_tracker);
    }

    private void openLogin(AuthException authException) throws Exception {
        Intent intent = LoginActivity.createIntent(this, false);
        // Starting an activity from the application context, rather than an activity, requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public AppComponent getComponent() {
        return component;
    }
}
