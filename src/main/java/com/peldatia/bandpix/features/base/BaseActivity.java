/*
 * Base screen class that runs a fixed start-up sequence in onCreate, in this order: it requests
 * window content transitions when getTransitionOptions() returns options, inflates the layout,
 * applies the transitions, binds views, and then checks permissions. Permission checks and system
 * results both end in onPermissionsGranted or onPermissionsDenied, which subclasses override.
 * startActivityWithTransition blocks touches on the window, and onResume lifts that block again
 * and reports the screen name to analytics. getAppComponent lazily builds one injector per
 * activity instance.
 */
package com.peldatia.bandpix.features.base;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.transition.Transition;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.peldatia.bandpix.BandPixApplication;
import com.peldatia.bandpix.di.component.ActivityComponentImpl;
import com.peldatia.bandpix.di.component.ActivityInjector;
import com.peldatia.bandpix.di.module.ActivityModule;
import com.peldatia.bandpix.util.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply a layout, and may also supply transitions, permissions and a screen name by
 * overriding the hooks that return null by default.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Created on the first getAppComponent call and reused after that.
     */
    private ActivityInjector activityComponent;

    /**
     * Returning 0 skips both setContentView and view binding in onCreate.
     */
    protected abstract int getLayoutResId();

    /**
     * A non-null result makes onCreate request FEATURE_CONTENT_TRANSITIONS before the content view
     * is set.
     */
    protected TransitionOptions getTransitionOptions() {
        return null;
    }

    /**
     * Override the permissions method and return an array of each permission to request. When the user is given the option for one of the requested
     * permissions, it will pass to the onRequestPermissionsResult() method
     * @return Array of all required permissions
     */
    protected String[] getPermissions() {
        return null;
    }

    /**
     * Called with the permissions that were denied
     * @param permissions List of permissions that had been denied
     */
    protected void onPermissionsDenied(int requestCode, ArrayList<String> permissions) {
    }

    /**
     * Called when all requested permissions are granted
     */
    protected void onPermissionsGranted(int requestCode) {
    }

    // Android 6.0
    private void requestMissingPermissions(int requestCode, ArrayList<String> permissions) {
        // Copies the list into an array sized to its exact length, as requestPermissions expects.
        String[] list = permissions.toArray(new String[permissions.size()]);
        ActivityCompat.requestPermissions(this, list, requestCode);
    }

    /**
     * Request that each permission in the array be set to the application
     */
    protected void requestPermissions(int requestCode, String[] permisions) {
        // A null array means the subclass asked for nothing, so neither callback runs.
        if (permisions == null) {
            return;
        }

        // Keeps only the permissions not already granted; for example, with three requested and
        // one missing, only that one goes to the system dialog.
        ArrayList<String> permissions = new ArrayList<>();
        for (String permission : permisions) {
            int hasPermission = ContextCompat.checkSelfPermission(this, permission);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }

        // With nothing missing, or below API 23 where there is no runtime prompt, the granted
        // callback runs at once with the same request code.
        if (permissions.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onPermissionsGranted(requestCode);
        } else {
            requestMissingPermissions(requestCode, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Assumes grantResults lines up index for index with permissions; if both arrays are empty
        // the list stays empty and the granted path is taken.
        ArrayList<String>  missingPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int result = grantResults[i];
            if (result == PackageManager.PERMISSION_DENIED) {
                missingPermissions.add(permission);
            }
        }

        if (missingPermissions.isEmpty()) {
            onPermissionsGranted(requestCode);
        } else {
            onPermissionsDenied(requestCode, missingPermissions);
        }
    }


    /**
     * Pairs each shared view with its transition name for the scene animation; below API 21 it
     * falls back to a plain start with no options.
     */
    @TargetApi(21)
    @SuppressWarnings("unchecked")
    protected void startActivityWithTransition(Intent intent, View... sharedElements) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            startActivity(intent);
        } else {
            // Raw List because Pair.create yields typed pairs but makeSceneTransitionAnimation
            // takes a Pair array; the unchecked warning is suppressed above.
            List pairs = new ArrayList();
            for (View element : sharedElements) {
                pairs.add(Pair.create(element, element.getTransitionName()));
            }
            startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this, (Pair[]) pairs.toArray(new Pair[pairs.size()])).toBundle());
        }
        // Ignore touches until this activity resumes again
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * The order matters: requestFeature must run before setContentView, and applyTransitions and
     * binding come after the layout is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TransitionOptions options = getTransitionOptions();
        if (options != null) {
            enableContentTransitions();
        }

        // Read once and reused for both the layout and binding checks below.
        int layoutRes = getLayoutResId();
        // Set content view if not 0
        if (layoutRes != 0) {
            setContentView(getLayoutResId());
        }

        // Add transitions
        applyTransitions(options);

        // Bind butter knife if layout had been set
        if (layoutRes != 0) {
            ButterKnife.bind(this);
        }

        // Always uses request code 10, so subclass callbacks see 10 for the start-up permission
        // request.
        requestPermissions(10, getPermissions());
    }

    /**
     * Runs on return from an activity started with transitions, clearing the touch block set in
     * startActivityWithTransition.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String screenName = getScreenName();
        AnalyticsHelper.sendScreen(screenName);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Below API 21 the feature is not requested, and applyTransitions also returns early there.
     */
    @TargetApi(23)
    private void enableContentTransitions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        Window window = getWindow();
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
    }

    /**
     * Applies getTransitionOptions() with the given view (a toolbar) left out of the enter
     * transition, so it stays in place while the content comes in.
     */
    protected void applyTransitions(View fixedView) {
        // Gets a fresh result from the hook, which is separate from the one onCreate used unless
        // the subclass returns a shared instance; the given view is excluded before the options
        // are applied.
        TransitionOptions options = getTransitionOptions();
        if (options != null && options.enterTransition != null) {
            options.enterTransition.excludeTarget(fixedView, true);
        }
        applyTransitions(options);
    }

    /**
     * Sets only the non-null transitions on the window, leaving the window defaults for the rest;
     * null options or API below 21 do nothing.
     */
    @TargetApi(23)
    protected void applyTransitions(TransitionOptions options) {
        if (options == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        Window window = getWindow();

        if (options.enterTransition != null) {
            window.setEnterTransition(options.enterTransition);
        }

        if (options.exitTransition != null) {
            window.setExitTransition(options.exitTransition);
        }

        if (options.returnTransition != null) {
            window.setReturnTransition(options.returnTransition);
        }

        if (options.reenterTransition != null) {
            window.setReenterTransition(options.reenterTransition);
        }

        if (options.sharedElementEnterTransition != null) {
            window.setSharedElementEnterTransition(options.sharedElementEnterTransition);
        }

        if (options.sharedElementExitTransition != null) {
            window.setSharedElementExitTransition(options.sharedElementExitTransition);
        }

        if (options.sharedElementReturnTransition != null) {
            window.setSharedElementReturnTransition(options.sharedElementReturnTransition);
        }

        if (options.sharedElementReenterTransition != null) {
            window.setSharedElementReenterTransition(options.sharedElementReenterTransition);
        }
    }

    protected String getScreenName() {
        return null;
    }

    /**
     * Built from an ActivityModule wrapping this activity plus the application-wide component;
     * later calls return the same instance.
     */
    public ActivityInjector getAppComponent() {
        if (activityComponent == null) {
            activityComponent = ActivityComponentImpl.builder()
                    .module(new ActivityModule(this))
                    .appComponent(BandPixApplication.from(this).getComponent())
                    .build();
        }
        return activityComponent;
    }

    /**
     * Holder for the eight window transitions; setters return this so calls can be chained.
     */
    public static class TransitionOptions {

        private Transition enterTransition;
        private Transition exitTransition;
        private Transition returnTransition;
        private Transition reenterTransition;

        private Transition sharedElementEnterTransition;
        private Transition sharedElementExitTransition;
        private Transition sharedElementReturnTransition;
        private Transition sharedElementReenterTransition;

        public TransitionOptions setSharedElementEnterTransition(Transition sharedElementEnterTransition) {
            this.sharedElementEnterTransition = sharedElementEnterTransition;
            return this;
        }

        public TransitionOptions setSharedElementExitTransition(Transition sharedElementExitTransition) {
            this.sharedElementExitTransition = sharedElementExitTransition;
            return this;
        }
    }
}
