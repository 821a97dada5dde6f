/*
 * Application class that builds the dependency component and injects itself before anything else
 * runs. It then sets up error logging, debug logging in the DEV phase only, Glide and the upload
 * core. It also subscribes to AuthException events on the bus, and each one opens the login screen
 * on the main thread. Other code reaches the instance through from and the component through
 * getComponent. The static context and tracker getters return null until onCreate has run.
 */
package com.peldatia.bandpix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.bumptech.glide.Glide;
import com.peldatia.bandpix.data.AuthException;
import com.peldatia.bandpix.data.model.Phase;
import com.peldatia.bandpix.di.component.AppComponent;
import com.peldatia.bandpix.di.component.AppComponentImpl;
import com.peldatia.bandpix.di.module.AppModule;
import com.peldatia.bandpix.features.login.LoginActivity;
import com.peldatia.core.upload.UploadManager;
import com.peldatia.core.upload.model.ServerEnvironment;
import com.peldatia.util.RxBus;
import com.google.android.gms.analytics.Tracker;
import com.nhncorp.nelo2.android.Nelo2LogLevel;
import com.nhncorp.nelo2.android.NeloLog;

public class BandPixApplication extends androidx.multidex.MultiDexApplication {

    /**
     * Assigned at the end of onCreate, so getTracker returns null before then.
     */
    private static Tracker tracker;

    /**
     * Package-private so that AppInjector.injectRxBus can fill it during component.inject.
     */
    RxBus rxBus;

    public static BandPixApplication from(Context context) {
        // The cast holds only when this class is the process's application class; otherwise it
        // throws ClassCastException.
        return (BandPixApplication) context.getApplicationContext();
    }

    private static Context appContext;
    @Deprecated
    public static Context getContext() {
        return appContext;
    }

    private AppComponent component;

    public static Tracker getTracker() {
        return tracker;
    }

    private void initCore(Context context) {
        // The guard keeps a second call from initializing the upload core again.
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
                // If the version lookup or initialize throws, the error is only printed, and the
                // service user id below is still set.
                e.printStackTrace();
            }
            UploadManager.setServiceUserId("id");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        // Must run before the bus subscription below, which reads rxBus.
        component = AppComponentImpl.builder()
                .appModule(new AppModule(this))
                .build();
        component.inject(this);

        NeloLog.init(this, "log-collector.example", 10006, "YOUR_NELO_PROJECT", "1.4.8");
        NeloLog.setLogLevelFilter(Nelo2LogLevel.ERROR);
        if (AppConfig.phase == Phase.DEV) {
             timber.log.Timber.plant(new timber.log.Timber.DebugTree());
        }
        Glide.get(this);

        initCore(this);

        // Delivery is switched to the main thread because openLogin starts an activity.
        rxBus.observe(AuthException.class)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(this::openLogin);

        tracker = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
    }

    /**
     * Declared to throw Exception so that it fits the consumer signature that subscribe expects.
     */
    private void openLogin(AuthException authException) throws Exception {
        Intent intent = LoginActivity.createIntent(this, false);
        // Starting an activity from the application context rather than from an activity needs
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public AppComponent getComponent() {
        return component;
    }
}
