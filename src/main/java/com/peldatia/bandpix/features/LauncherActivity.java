/*
 * Decides where the app opens. After injection it reads the stored account state and starts the
 * login screen if a login is needed, or the camera screen otherwise. It then finishes itself so it
 * does not stay on the back stack.
 */
package com.peldatia.bandpix.features;

import android.content.Intent;
import android.os.Bundle;

import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.features.base.BaseActivity;
import com.peldatia.bandpix.features.camera.CameraActivity;
import com.peldatia.bandpix.features.login.LoginActivity;

public class LauncherActivity extends BaseActivity {

    private static final String TAG = "LauncherActivity";

    AppPreferences session;

    @Override protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session field is set only through injection, so it stays null until this call, and
        // the next line depends on it.
        getAppComponent().inject(this);

        boolean needsLogin = session.getAccountPreferences().needsLogin();
        Intent intent;
        if (needsLogin) {
            intent = LoginActivity.createIntent(this, true);
        } else {
            intent = CameraActivity.createIntent(this);
        }
        startActivity(intent);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // onCreate has already started the next screen, so finishing here takes the launcher off
        // the back stack, and Back from login or camera never returns to it.
        finish();
    }
}
