/*
 * Login screen that starts an external OAuth flow and exchanges the returned code through the
 * repository. The login button tries an installed app's third-party auth action and falls back to
 * BandWebLoginActivity. Either screen answers through onActivityResult, where result 1000 triggers
 * requestAccessToken. That method shows a blocking progress dialog, runs exchangeAuthCode on the
 * IO scheduler and handles the outcome on the main thread. fromSplash, read in onCreate, decides
 * the skip label and whether success or skip opens the camera first.
 */
package com.peldatia.bandpix.features.login;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.BandPixRepository;
import com.peldatia.bandpix.data.model.AuthResponse;
import com.peldatia.bandpix.features.base.BaseActivity;
import com.peldatia.bandpix.features.camera.CameraActivity;
import com.peldatia.bandpix.features.view.ProgressCircleDialog;

public class LoginActivity extends BaseActivity {

    /**
     * Key for the boolean extra set by createIntent; a missing extra reads as false.
     */
    public static String SPLASH_EXTRA_KEY = "issplash";

    @BindView(R.id.btn_login)
    TextView mLoginButton;
    @BindView(R.id.login_skip_btn)
    TextView mSkip;

    /**
     * Must be set by the inject call in onCreate (LoginActivityInjector assigns it) before any
     * auth result arrives.
     */
    BandPixRepository authRepository;

    private boolean fromSplash;

    /**
     * Holds the exchange subscription so onDestroy can cancel it and no callback runs on a
     * destroyed activity.
     */
    io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private void requestAccessToken(final String code) {
        final ProgressCircleDialog dialog = new ProgressCircleDialog.ProgressCircleDialogBuilder(this)
                .setCancelable(false)
                .build();
        dialog.setAnchorView(getWindow().getDecorView());
        dialog.show();

        // The network call runs on the IO scheduler, and both callbacks return to the main thread
        // because they touch the dialog and the activity.
        io.reactivex.disposables.Disposable disposable = authRepository.exchangeAuthCode(code)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        response -> LoginActivity.this.onLoginSuccess(dialog, response),
                        e -> LoginActivity.this.onLoginError(dialog, e)
                );

        disposables.add(disposable);
    }

    private void onLoginSuccess(ProgressCircleDialog dialog, AuthResponse response) throws Exception {
        // Signals success to the caller with an empty Intent; callers learn only that login
        // finished.
        setResult(RESULT_OK, new Intent());
        if (fromSplash) {
            startActivity(CameraActivity.createIntent(LoginActivity.this));
        }
        dialog.dismiss();
        finish();
    }

    private void onLoginError(ProgressCircleDialog dialog, Throwable e) throws Exception {
        Toast.makeText(getApplicationContext(), getString(R.string.band_pick_network_error), Toast.LENGTH_SHORT).show();
        // Only the dialog is closed, so the screen stays open and the user can press login again.
        dialog.dismiss();
    }

    public static Intent createIntent(Context context, boolean isSplash) {
        final Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(SPLASH_EXTRA_KEY, isSplash);
        // With SINGLE_TOP, an existing LoginActivity on top receives the intent instead of a new
        // instance being created; fromSplash is read only in onCreate, so that instance keeps its
        // earlier value.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the result code that carries the authorization code
        if (resultCode == 1000) {
            // BandWebLoginActivity sets 1000 only after putting a non-empty code extra.
            String code = data.getStringExtra("code");
            requestAccessToken(code);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first because later steps depend on authRepository.
        getAppComponent().inject(this);

        fromSplash = getIntent().getBooleanExtra(SPLASH_EXTRA_KEY, false);
        // fromSplash must be read before this call because the label depends on it.
        updateSkipButtonText();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    // Uses the installed Band app when available, otherwise the web login page.
    @OnClick(R.id.btn_login)
    void onLoginButtonClick() {
        try {
            Intent intent = new Intent("com.nhn.android.band.THIRDPARTY_AUTH");
            // Pinning the package sends the intent only to that app; if it is missing,
            // startActivityForResult throws ActivityNotFoundException and the web login is used.
            // Both paths use request code 100.
            intent.setPackage("com.nhn.android.band");
            intent.putExtra("client_id", "YOUR_BAND_CLIENT_ID");
            intent.putExtra("response_type", "code");
            startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(this, BandWebLoginActivity.class);
            startActivityForResult(intent, 100);
        }
    }

    @OnClick(R.id.login_skip_btn)
    void onSkip() {
        // When the screen was reached from the splash, skipping continues to the camera; otherwise
        // it only closes, leaving the caller with RESULT_CANCELED.
        if (fromSplash) {
            startActivity(CameraActivity.createIntent(LoginActivity.this));
        }
        finish();
    }

    private void updateSkipButtonText() {
        mSkip.setText(getString(fromSplash ? R.string.splash_skip : R.string.splash_close));
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending exchange so its callbacks cannot dismiss a dialog or finish an
        // activity that is already gone.
        disposables.dispose();
        super.onDestroy();
    }
}
