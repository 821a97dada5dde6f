/*
 * Runs the settings screen of the camera app: location tagging and shutter mute toggles, photo and
 * GIF quality choices, login and logout, the saved band album, and links to license, version,
 * store and policy pages. onCreate injects dependencies and wires click listeners. onResume
 * redraws every value from the preferences store, so changes made on other screens appear when
 * this one returns. Most actions write straight to the camera or account preferences and then
 * refresh the label they affect. Login state is read from the stored access token: an empty token
 * means logged out. Profile data is drawn first from cached preferences, then fetched again on a
 * background thread and written back.
 */
package com.peldatia.bandpix.features.camera.setting;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.peldatia.util.FileUtil;
import com.peldatia.util.image.ProfileImageTransform;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.BandPixRepository;
import com.peldatia.bandpix.data.model.AuthResponse;
import com.peldatia.bandpix.data.model.BandUserInfo;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.data.remote.BandOpenApi;
import com.peldatia.bandpix.features.bandlist.BandPickActivity;
import com.peldatia.bandpix.features.base.BackNavigationToolBar;
import com.peldatia.bandpix.features.base.BaseActivity;
import com.peldatia.bandpix.features.camera.quality.PictureSizeMode;
import com.peldatia.bandpix.features.camera.quality.QualityLevel;
import com.peldatia.bandpix.features.login.LoginActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import javax.inject.Inject;

public class SettingActivity extends BaseActivity implements View.OnClickListener, BackNavigationToolBar.BackListener {

	/**
	 * Source of all displayed state; it is read on every resume and written by the click,
	 * permission and logout handlers.
	 */
	@Inject AppPreferences dataStore;
	@Inject BandPixRepository bandRepository;
	@Inject BandOpenApi bandApi;

	@BindView(R.id.toolbar) BackNavigationToolBar mToolBar;

	@BindView(R.id.debug) View mDebug;
	@BindView(R.id.debug_reset_access_token) View mDebugResetAccessToken;
	@BindView(R.id.debug_reset_album_shortcut) View mDebugResetAlbumShortcut;

	@BindView(R.id.btn_save_location_info) ToggleButton mSwitchLocationInfo;
	@BindView(R.id.btn_mute_camera) ToggleButton mSwitchMuteCamera;
	@BindView(R.id.layout_photo_quality) RelativeLayout mLayoutPhotoQuality;
	@BindView(R.id.layout_gif_quality) RelativeLayout mLayoutGifQuality;
	@BindView(R.id.layout_version) RelativeLayout mLayoutVersion;
	@BindView(R.id.open_source_license) RelativeLayout mLayoutOpenSourceLicense;

	@BindView(R.id.imgv_profile) ImageView mImgvProfile;
	@BindView(R.id.txtv_profile_name) TextView mTxtVProfileName;

	@BindView(R.id.layout_privacy_policy) RelativeLayout mLayoutPrivacyPolicy;
	@BindView(R.id.layout_terms_of_use) RelativeLayout mLayoutTermsOfUse;

	@BindView(R.id.txtv_version) TextView mTxtvVersion;
	@BindView(R.id.txtv_photo_quality) TextView mTxtvPhotoQuality;
	@BindView(R.id.txtv_gif_quality) TextView mTxtvGifQuality;

	@BindView(R.id.setting_login) RelativeLayout mLogin;
	@BindView(R.id.setting_login_text) TextView mLoginText;
	@BindView(R.id.setting_logout) RelativeLayout mLogout;
	@BindView(R.id.setting_select_band_layout) LinearLayout mSelectBandAlbum;
	@BindView(R.id.setting_no_select) TextView mNoBandMessage;

	@BindView(R.id.setting_logged) LinearLayout mLoggedLayout;
	@BindView(R.id.setting_band_cover) ImageView mBandCover;
	@BindView(R.id.setting_band_name) TextView mBandName;
	@BindView(R.id.setting_album_name) TextView mAlbumName;
	@BindView(R.id.layout_rating) RelativeLayout mRating;

	/**
	 * Fetched again in each onResume; only checkLocationProviders reads it.
	 */
	private LocationManager locationManager;
	/**
	 * Results of the latest provider check; if isProviderEnabled throws, the flag keeps its
	 * earlier value, which is false before any check has succeeded.
	 */
	private boolean gpsEnabled;
	private boolean networkEnabled;

	/**
	 * Success callback of getBandUserInfo, run on the main thread. It stores the name and image
	 * URL first so the next refreshProfile can draw them from preferences before any network reply
	 * arrives.
	 */
	private void applyUserInfo(BandUserInfo userInfo) throws Exception {
		String profileImageUrl = userInfo.getProfileImageUrl();
		String userName = userInfo.getName();
		dataStore.getAccountPreferences().setUserName(userName);
		dataStore.getAccountPreferences().setProfileImageUrl(profileImageUrl);
		loadProfile(profileImageUrl, userName);
	}

	/**
	 * Each field is applied only when non-empty, so a blank URL leaves the image view unchanged
	 * and a blank name keeps the previous text; the image is cached on disk in every form and
	 * shaped by ProfileImageTransform.
	 */
	private void loadProfile(String profileImageUrl, String profileName) {
		if(!TextUtils.isEmpty(profileImageUrl)) {
			Glide.with(this).load(profileImageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.img_profile_default_01).bitmapTransform(new ProfileImageTransform(getApplicationContext())).into(mImgvProfile);
		}
		if(!TextUtils.isEmpty(profileName)) {
			mTxtVProfileName.setText(profileName);
		}
	}

	/**
	 * Failure handler for disconnect; it only logs a warning, so the stored token stays and the
	 * screen keeps showing the logged-in layout.
	 */
	private static void logLogoutError(Throwable throwable) throws Exception {
		timber.log.Timber.w(throwable.getMessage());
	}

	/**
	 * Failure handler for the profile fetch; the cached profile drawn by refreshProfile stays on
	 * screen.
	 */
	private static void logProfileError(Throwable throwable) throws Exception {
		timber.log.Timber.w(throwable.getMessage());
	}

	/**
	 * disconnect runs on the io scheduler and performLogout runs on the main thread only after it
	 * succeeds, so local credentials are cleared only once the remote disconnect has completed.
	 */
	private void logout() {
		bandRepository.disconnect().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::performLogout,
						SettingActivity::logLogoutError);
	}

	/**
	 * With an empty token the logout row is hidden and no request is made. Otherwise the cached
	 * name and image are shown at once and then replaced by the fetched values.
	 */
	private void refreshProfile() {
		if(dataStore.getAccountPreferences().getAccessToken().equals("")) {
			mLogout.setVisibility(View.GONE);
		} else {
			mLogout.setVisibility(View.VISIBLE);
			loadProfile(dataStore.getAccountPreferences().getProfileImageUrl(), dataStore.getAccountPreferences().getProfileName());
			bandRepository.getBandUserInfo().subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(this::applyUserInfo,
							SettingActivity::logProfileError);
		}
	}

	private void updateLocationSwitch() {
		if(!dataStore.getCameraPreferences().isLocationInfo()) {
			mSwitchLocationInfo.setChecked(false);
		} else {
			mSwitchLocationInfo.setChecked(true);
		}
	}

	/**
	 * Each provider is checked in its own try block, so an exception from one does not skip the
	 * other.
	 */
	private void checkLocationProviders() {
		try {
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ignored) {
		}
		try {
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ignored) {
		}
	}

	private void updateMuteSwitch() {
		if (dataStore.getCameraPreferences().isMuteCamera()) {
			mSwitchMuteCamera.setChecked(true);
		} else {
			mSwitchMuteCamera.setChecked(false);
		}
	}

	private void showVersion() {
		mTxtvVersion.setText("1.4.8");
	}

	/**
	 * Defaults to the original-size label; only MEDIUM switches it, so any other mode also shows
	 * the original label.
	 */
	private void updatePhotoQualityText() {
		@StringRes int resId = R.string.photo_quality_original;

		PictureSizeMode pictureSizeModel = dataStore.getCameraPreferences().getPhotoQuality();
		switch (pictureSizeModel) {
			case MEDIUM:
				resId = R.string.photo_quality_medium;
				break;
			default:
				break;
		}

		mTxtvPhotoQuality.setText(getString(resId));
	}

	/**
	 * Defaults to the medium label; only HIGH switches it.
	 */
	private void updateGifQualityText() {
		@StringRes int resId = R.string.gif_quality_medium;

		QualityLevel qualityLevel = dataStore.getCameraPreferences().getGifQuality();
		switch (qualityLevel) {
			case HIGH:
				resId = R.string.gif_quality_high;
				break;
			default:
				break;
		}

		mTxtvGifQuality.setText(getString(resId));
	}

	@Override protected int getLayoutResId() {
		return R.layout.activity_setting;
	}

	/**
	 * Clears the auth data and the five band album fields, using empty strings because
	 * updateLoginState tests these values against "". It then redraws both the login area and the
	 * profile row.
	 */
	private void performLogout() throws Exception {
		dataStore.getAccountPreferences().setAuthResponse(null);
		dataStore.getAccountPreferences().saveBandAlbum("", "", "", "", "");
		updateLoginState();
		refreshProfile();
	}

	/**
	 * Picks one of three layouts. No token shows the login row. A token with an empty band key
	 * shows a two-line prompt to choose an album. Both present shows cover, band name and album.
	 * For example, token "abc" with band key "" takes the middle branch.
	 */
	private void updateLoginState() {
		String bandName;

		if(dataStore.getAccountPreferences().getAccessToken().equals("")) {
			mLogin.setVisibility(View.VISIBLE);
			mLoggedLayout.setVisibility(View.GONE);
			mSelectBandAlbum.setVisibility(View.GONE);
		} else if(!dataStore.getAccountPreferences().getAccessToken().equals("") && dataStore.getAccountPreferences().getBandKey().equals("")) {
			mLogin.setVisibility(View.GONE);
			mSelectBandAlbum.setVisibility(View.VISIBLE);
			mLoggedLayout.setVisibility(View.GONE);
			bandName = getString(R.string.setting_choose_album);
			bandName = bandName + "\n" + getString(R.string.setting_select_album_more);
			mNoBandMessage.setText(bandName);
		} else {
			mLogin.setVisibility(View.GONE);
			mSelectBandAlbum.setVisibility(View.GONE);
			mLoggedLayout.setVisibility(View.VISIBLE);
			Glide.with(this)
					.load(dataStore.getAccountPreferences().getBandCoverUrl())
					.asBitmap()
					.centerCrop()
					.placeholder(R.drawable.img_bandimg_default_01)
					.into(new BitmapImageViewTarget(mBandCover) {
						@Override public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
							super.onResourceReady(resource, glideAnimation);
							// Show the band cover with rounded corners
							RoundedBitmapDrawable circularBitmapDrawable =
									RoundedBitmapDrawableFactory.create(getResources(), resource);
							// The radius is given in pixels, so the rounding looks smaller on
							// denser screens.
							circularBitmapDrawable.setCornerRadius(17.0f);
							circularBitmapDrawable.setAntiAlias(true);
							mBandCover.setImageDrawable(circularBitmapDrawable);
						}
					});
			mBandName.setText(dataStore.getAccountPreferences().getBandName());

			// An empty album key means no single album was chosen, so the all-photos label is
			// shown in place of a stored name.
			if(dataStore.getAccountPreferences().getAlbumKey().equals("")) {
				bandName = getString(R.string.all_photos);
			} else {
				bandName = dataStore.getAccountPreferences().getAlbumName();
			}
			mAlbumName.setText(bandName);
		}
	}

	/**
	 * Code 11 is the one onClick uses for the fine location request; a denial stores the setting
	 * as off and explains why.
	 */
	@Override protected void onPermissionsDenied(int requestCode, ArrayList<String> deniedPermissions) {
		if (requestCode == 11) {
			dataStore.getCameraPreferences().setLocationInfo(false);
			Toast.makeText(this, getString(R.string.setting_permission_gps_need), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A grant is the only path that stores the location setting as on. If neither GPS nor network
	 * location is enabled, the user is sent to the system location settings.
	 */
	@Override protected void onPermissionsGranted(int requestCode) {
		if (requestCode == 11) {
			dataStore.getCameraPreferences().setLocationInfo(true);

			checkLocationProviders();

			if (!gpsEnabled && !networkEnabled) {
				Toast.makeText(this, getString(R.string.setting_device_gps_need), Toast.LENGTH_SHORT).show();
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		}
	}

	/**
	 * Debug action that removes the cached sticker folder and everything under it.
	 */
	@OnClick(R.id.debug_delete_stickers) void deleteStickers(View view) {
		Toast.makeText(this, "밴드 스티커 일괄삭제", Toast.LENGTH_SHORT).show();
		FileUtil.deleteRecursively(new File(getCacheDir(), "band_stickers"));
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 is the login request started from onClick; only a successful result redraws the
		// login area here.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			updateLoginState();
		}
	}

	/**
	 * Bound to two view ids, so both open the band picker in selection mode with request code 101.
	 */
	@OnClick({R.id.setting_select_band, 2131231229})
	void onChangeSavedBand() {
		startActivityForResult(BandPickActivity.createIntent(this, true), 101);
	}

	/**
	 * Dispatches by view id. For the location toggle, isChecked already holds the new state after
	 * the tap. Turning it on only asks for permission, and the preference becomes true in
	 * onPermissionsGranted. Turning it off writes false directly.
	 */
	@Override public void onClick(View view) {
		if (view.getId() == R.id.btn_save_location_info) {
			if (mSwitchLocationInfo.isChecked()) {
				requestPermissions(11, new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
			}
			else {
				dataStore.getCameraPreferences().setLocationInfo(false);
			}
		}
		else if (view.getId() == R.id.btn_mute_camera) {
			// Stores the toggle's new state as is, with no extra check.
			dataStore.getCameraPreferences().setMuteCamera(mSwitchMuteCamera.isChecked());
		}
		else if (view.getId() == R.id.layout_photo_quality) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			final CharSequence[] items = {
					getString(R.string.photo_quality_original),
					getString(R.string.photo_quality_medium)
			};
			// The ordinal is used as the preselected row, so it is correct only while ORIGINAL has
			// ordinal 0 and MEDIUM 1, matching the item order and the item == 0 test below; for
			// example, MEDIUM gives 1 and checks the second row.
			int selected = dataStore.getCameraPreferences().getPhotoQuality().ordinal();

			builder.setTitle(getString(R.string.setting_photo_quality));
			builder.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, int item) {
					if (item == 0) {
						dataStore.getCameraPreferences().setPhotoQuality(PictureSizeMode.ORIGINAL);
					}
					else {
						dataStore.getCameraPreferences().setPhotoQuality(PictureSizeMode.MEDIUM);
					}
					updatePhotoQualityText();
					// Close the dialog shortly after the selection is shown
					view.postDelayed(new Runnable() {
						@Override public void run() {
							dialog.dismiss();
						}
					}, 250);
				}
			});

			builder.show();
		}
		else if (view.getId() == R.id.layout_gif_quality) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			final CharSequence[] items = {
					getString(R.string.gif_quality_medium),
					getString(R.string.gif_quality_high)
			};
			// Same ordinal rule as the photo dialog: MEDIUM must have ordinal 0 and HIGH 1 to
			// match the items and the item == 0 branch.
			int selected = dataStore.getCameraPreferences().getGifQuality().ordinal();

			builder.setTitle(getString(R.string.setting_gif_quality));
			builder.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, int item) {
					if (item == 0) {
						dataStore.getCameraPreferences().setGifQuality(QualityLevel.MEDIUM);
					}
					else {
						dataStore.getCameraPreferences().setGifQuality(QualityLevel.HIGH);
					}
					updateGifQualityText();
					// The same 250 ms delay as the photo dialog, so the new radio check and the
					// updated label are visible before the dialog closes.
					view.postDelayed(new Runnable() {
						@Override public void run() {
							dialog.dismiss();
						}
					}, 250);
				}
			});
			builder.show();
		}
		else if (view.getId() == R.id.open_source_license) {
			Intent intent = new Intent(getApplicationContext(), LicenseActivity.class);
			startActivity(intent);
		}
		else if(view.getId() == R.id.setting_logout) {
			// Logout needs confirmation; the cancel button has no listener and just closes the
			// dialog, while confirm starts the remote disconnect.
			new AlertDialog.Builder(this)
					.setCancelable(true)
					.setMessage(getString(R.string.setting_logout_message))
					.setNegativeButton(getString(R.string.photo_browser_alert_dialog_cancel), null)
					.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override public void onClick(final DialogInterface dialog, final int which) {
							logout();
						}
					}).show();
		}
		else if(view.getId() == R.id.setting_login) {
			// Request code 100 ties this launch to the check in onActivityResult.
			startActivityForResult(LoginActivity.createIntent(this, false), 100);
		} else if(view.getId() == R.id.layout_version) {
			Intent intent = new Intent(getBaseContext(), VersionActivity.class);
			startActivity(intent);
		}
		else if (view.getId() == R.id.layout_rating) {
			Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
			// Opens the app's store listing through the market scheme with an implicit intent.
			marketLaunch.setData(Uri.parse("market://details?id=com.peldatia.bandpix"));
			startActivity(marketLaunch);
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Injection must come before anything reads dataStore, bandRepository or bandApi,
		// including the reads in onResume.
		getAppComponent().inject(this);

		mToolBar.setTitle(getString(R.string.setting));
		mToolBar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.toolbar_title_color));
		mToolBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
		mToolBar.setBackIcon(R.drawable.btn_actionbar_arrow);
		mSwitchLocationInfo.setOnClickListener(this);
		mSwitchMuteCamera.setOnClickListener(this);
		mLayoutPhotoQuality.setOnClickListener(this);
		mLayoutGifQuality.setOnClickListener(this);
		mLayoutOpenSourceLicense.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		mLayoutVersion.setOnClickListener(this);
		mRating.setOnClickListener(this);
	}

	@OnClick(R.id.layout_terms_of_use) void onTermsOfUseClicked() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://service.example/policy/terms")));
	}

	@OnClick(R.id.layout_privacy_policy) void onPrivacyPolicyClicked() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://service.example/policy/privacy")));
	}

	@Override protected void onResume() {
		super.onResume();

		// Fetched here and not in onCreate, so checkLocationProviders always uses the instance
		// from the latest resume.
		locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

		mToolBar.setBackListener(this);
		updateMuteSwitch();
		updateLocationSwitch();
		showVersion();
		updatePhotoQualityText();
		updateGifQualityText();
		// The login area and profile are redrawn on every resume, so returning from login, the
		// band picker or system settings shows the current stored values.
		updateLoginState();
		refreshProfile();
	}

	// Debug: replaces the stored tokens with invalid ones to simulate an expired login
	@OnClick({R.id.debug_reset_access_token})
	void resetAccessToken(View view) {
		Toast.makeText(this, "로그인 정보 만료", Toast.LENGTH_SHORT).show();
		// Anonymous AuthResponse that overrides only the two token getters; once stored, later API
		// calls carry these values as the tokens.
		AuthResponse authResponse = new AuthResponse() {
			@Override public String getAccessToken() {
				return "COREDEV_TEST";
			}

			@Override public String getRefreshToken() {
				return "COREDEV_TEST";
			}
		};
		dataStore.getAccountPreferences().setAuthResponse(authResponse);
		// Closes the screen right after storing the tokens, so no view here is redrawn with them.
		finish();
	}

	@OnClick({R.id.debug_reset_album_shortcut})
	void resetAlbumShortcut(View view) {
		Toast.makeText(this, "밴드앨범 선택 초기화", Toast.LENGTH_SHORT).show();
		dataStore.getAccountPreferences().saveBandAlbum(null, null, null, null, null);
		finish();
		startActivity(getIntent());
	}

	/**
	 * The toolbar back button acts the same as the system back key.
	 */
	@Override public void onBack() {
		onBackPressed();
	}

	@Override protected String getScreenName() {
		return "Settings";
	}
}
