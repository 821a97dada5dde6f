/*
 * Wraps one private SharedPreferences file and exposes it through two views: CameraPreferences for
 * capture settings and AccountPreferences for tokens, the chosen band and album, profile data and
 * one-time UI hints. Both are inner classes, so they read and write the outer preferences field,
 * and their getters return defaults when a key is missing. Every setter uses apply, so writes are
 * asynchronous, but a later read on the same SharedPreferences object sees them at once. Values
 * are stored in three forms: enum names, enum ordinals and, for tokens, text from CipherHelper,
 * and each setter and getter pair must use the same form.
 */
package com.peldatia.bandpix.data.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import com.peldatia.bandpix.data.model.AuthResponse;
import com.peldatia.bandpix.features.camera.filter.FilterProcessor.FilterType;
import com.peldatia.bandpix.features.camera.quality.PictureSizeMode;
import com.peldatia.bandpix.features.camera.quality.QualityLevel;
import com.peldatia.bandpix.features.camera.view.RatioButton.AspectRatio;
import com.peldatia.bandpix.util.CipherHelper;

public class AppPreferences {

    /**
     * Shared by both inner views; it is the only storage every method here reads or writes.
     */
    private final SharedPreferences preferences;
    private CameraPreferences cameraPreferences;
    private AccountPreferences accountPreferences;

    /**
     * Uses a fixed file name, so every AppPreferences built from any Context shares the same
     * stored values.
     */
    public AppPreferences(Context context) {
        final int mode = Context.MODE_PRIVATE;
        final String preferenceName = "band_pix_pref_name";
        this.preferences = context.getSharedPreferences(preferenceName, mode);
    }

    /**
     * Created on the first call and then reused; there is no locking, so two threads calling at
     * once could each build an instance, which does no harm because both use the same preferences.
     */
    public CameraPreferences getCameraPreferences() {
        if (cameraPreferences == null)
            cameraPreferences = new CameraPreferences();
        return cameraPreferences;
    }

    public AccountPreferences getAccountPreferences() {
        if (accountPreferences == null)
            accountPreferences = new AccountPreferences();
        return accountPreferences;
    }

    /**
     * Account keys are declared on the outer class; the camera keys are declared inside
     * CameraPreferences.
     */
    private static final String KEY_ACCESS_TOKEN = "key_access_token";
    private static final String KEY_REFRESH_TOKEN = "key_refresh_token";
    private static final String KEY_BAND_KEY = "key_band_key";
    private static final String KEY_BAND_NAME = "key_band_name";
    private static final String KEY_BAND_COVER = "key_band_cover";
    private static final String KEY_ALBUM_KEY = "key_album_key";
    private static final String KEY_ALBUM_NAME = "key_album_name";
    private static final String KEY_BAND_PROFILE_URL = "key_band_profile_url";
    private static final String KEY_BAND_PROFILE_NAME = "key_band_profile_name";
    private static final String KEY_EXPIRE_IN = "key_expire_in";
    private static final String KEY_LATEST_UPDATE_CHECK_TIME = "key_latest_update_check_time";
    private static final String KEY_GIF_GUIDE_HAS_BEEN_SET = "key_gif_guide_has_been_set";
    private static final String KEY_IS_FIRST_RUN = "key_is_first_run";
    /**
     * Suffix closing every per-button hint key built by putButtonShown and getButtonShown.
     */
    private static final String KEY_BUTTON_POSTFIX = ":postfix_key_button";

    /**
     * Stores camera settings; each getter gives a default when the key is missing.
     */
    public class CameraPreferences {
        private static final String KEY_CAMERA_RATIO = "key_camera_ratio";
        private static final String KEY_MUTE_CAMERA = "key_mute_camera";
        private static final String KEY_CAMERA_ID = "key_camera_id";
        private static final String KEY_PHOTO_QUALITY = "key_photo_quality";
        private static final String KEY_GIF_QUALITY = "key_gif_quality";
        private static final String KEY_LOCATION_INFO = "key_location_info";

        private static final String KEY_LATEST_FILTER = "key_latest_filter";
        /**
         * Stored by constant name. Renaming a FilterType constant makes getSavedFilter throw
         * IllegalArgumentException on a value saved earlier.
         */
        public void saveFilter(FilterType filter) {
            preferences.edit()
                    .putString(KEY_LATEST_FILTER, filter.name())
                    .apply();
        }
        /**
         * With nothing saved, the key falls back to DEFAULT's name, so a first run returns
         * FilterType.DEFAULT.
         */
        public FilterType getSavedFilter() {
            String typeString = preferences.getString(KEY_LATEST_FILTER, FilterType.DEFAULT.name());
            return FilterType.valueOf(typeString);
        }

        /**
         * Stored as toString and read back with valueOf, so the two only agree while
         * QualityLevel's toString returns the constant name.
         */
        public void setGifQuality(QualityLevel level) {
            preferences.edit()
                    .putString(KEY_GIF_QUALITY, level.toString())
                    .apply();
        }

        /**
         * Defaults to MEDIUM; a stored string naming no constant makes valueOf throw
         * IllegalArgumentException.
         */
        public QualityLevel getGifQuality() {
            return QualityLevel.valueOf(preferences.getString(KEY_GIF_QUALITY, QualityLevel.MEDIUM.toString()));
        }

        /**
         * Stored and read back in the same way as the GIF quality; the setter and getter must stay
         * paired.
         */
        public void setPhotoQuality(PictureSizeMode mode) {
            preferences.edit()
                    .putString(KEY_PHOTO_QUALITY, mode.toString())
                    .apply();
        }

        /**
         * Defaults to ORIGINAL when nothing has been saved.
         */
        public PictureSizeMode getPhotoQuality() {
            return PictureSizeMode.valueOf(preferences.getString(KEY_PHOTO_QUALITY, PictureSizeMode.ORIGINAL.toString()));
        }

        public void setCameraId(int id) {
            preferences.edit()
                    .putInt(KEY_CAMERA_ID, id)
                    .apply();
        }

        public int getCameraId() {
            // -1 means no camera has been saved, so callers need to handle it before using the
            // value as an id.
            return preferences.getInt(KEY_CAMERA_ID, -1);
        }

        public void setMuteCamera(boolean isMute) {
            preferences.edit()
                    .putBoolean(KEY_MUTE_CAMERA, isMute)
                    .apply();
        }

        public boolean isMuteCamera() {
            return preferences.getBoolean(KEY_MUTE_CAMERA, false);
        }

        public void setAspectRatio(AspectRatio ratio) {
            // Saved by position, so reordering the AspectRatio constants changes what earlier
            // saved values mean.
            preferences.edit()
                    .putInt(KEY_CAMERA_RATIO, ratio.ordinal())
                    .apply();
        }

        public AspectRatio getSavedRatio() {
            // Ordinal 0, the first constant, is the default when nothing has been saved.
            return AspectRatio.fromOrdinal(preferences.getInt(KEY_CAMERA_RATIO, 0));
        }

        public void setLocationInfo(boolean locationInfo) {
            preferences.edit()
                    .putBoolean(KEY_LOCATION_INFO, locationInfo)
                    .apply();
        }

        public boolean isLocationInfo() {
            // Defaults to false, so location stays off until it is turned on.
            return preferences.getBoolean(KEY_LOCATION_INFO, false);
        }
    }

    /**
     * Stores login tokens, the chosen band and album, profile fields and one-time UI hints.
     */
    public class AccountPreferences {
        public void setAuthResponse(AuthResponse response) {
            // A null reply logs out: both tokens, the expiry and the band and album fields are
            // reset to empty or 0. The profile name and image URL are left as they are.
            if (response == null) {
                preferences.edit().putString(KEY_ACCESS_TOKEN, "").apply();
                preferences.edit().putString(KEY_REFRESH_TOKEN, "").apply();
                preferences.edit().putInt(KEY_EXPIRE_IN, 0).apply();
                preferences.edit().putString(KEY_BAND_KEY, "").apply();
                preferences.edit().putString(KEY_BAND_NAME, "").apply();
                preferences.edit().putString(KEY_ALBUM_KEY, "").apply();
                preferences.edit().putString(KEY_ALBUM_NAME, "").apply();
                preferences.edit().putString(KEY_BAND_COVER, "").apply();
            } else {
                // tokens are stored encrypted
                try {
                    // Each value is applied on its own, so if encrypting the refresh token throws,
                    // the new access token stays written and the expiry is left unchanged; the
                    // exception is dropped.
                    preferences.edit().putString(KEY_ACCESS_TOKEN, CipherHelper.encrypt(response.getAccessToken())).apply();
                    preferences.edit().putString(KEY_REFRESH_TOKEN, CipherHelper.encrypt(response.getRefreshToken())).apply();
                    preferences.edit().putInt(KEY_EXPIRE_IN, response.getExpireTime()).apply();
                } catch (Exception e) {
                }
            }
        }

        /** No access token stored. */
        public boolean needsLogin() {
            // TextUtils.isEmpty is true for null or empty, so a token that failed to decrypt also
            // counts as logged out.
            return TextUtils.isEmpty(getAccessToken());
        }

        public void clearAccessToken() {
            // Removes the key, so getAccessToken then falls back to its default.
            preferences.edit().remove(KEY_ACCESS_TOKEN).apply();
        }

        public String getAccessToken() {
            try {
                // The stored text is decrypted on every read; any exception becomes an empty
                // string instead of reaching the caller.
                return CipherHelper.decrypt(preferences.getString(KEY_ACCESS_TOKEN, ""));
            } catch (Exception e) {
                return "";
            }
        }

        public String getRefreshToken() {
            try {
                // Handled the same way as the access token: a failed decrypt gives an empty
                // string.
                return CipherHelper.decrypt(preferences.getString(KEY_REFRESH_TOKEN, ""));
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * Takes any long as given; the getter returns 0 when none has been saved.
         */
        public void setLastVersionCheckTime(long time) {
            preferences.edit().putLong(KEY_LATEST_UPDATE_CHECK_TIME, time).apply();
        }

        public long getLastVersionCheckTime() {
            return preferences.getLong(KEY_LATEST_UPDATE_CHECK_TIME, 0L);
        }

        /**
         * Five separate apply calls, with no shared transaction between them.
         */
        public void saveBandAlbum(String bandKey, String bandName, String albumKey, String albumName, String bandCover) {
            preferences.edit().putString(KEY_BAND_KEY, bandKey).apply();
            preferences.edit().putString(KEY_BAND_NAME, bandName).apply();
            preferences.edit().putString(KEY_ALBUM_KEY, albumKey).apply();
            preferences.edit().putString(KEY_ALBUM_NAME, albumName).apply();
            preferences.edit().putString(KEY_BAND_COVER, bandCover).apply();
        }

        public String getBandKey() {
            // The band and album getters default to an empty string, unlike the profile getters,
            // which default to null.
            return preferences.getString(KEY_BAND_KEY, "");
        }

        public String getBandName() {
            return preferences.getString(KEY_BAND_NAME, "");
        }

        public String getBandCoverUrl() {
            return preferences.getString(KEY_BAND_COVER, "");
        }

        public String getAlbumKey() {
            return preferences.getString(KEY_ALBUM_KEY, "");
        }

        public String getAlbumName() {
            return preferences.getString(KEY_ALBUM_NAME, "");
        }

        /**
         * get the shown status of the view's button state
         *
         * @param view               View which contains button.
         * @param buttonIdentifierId Button's resource id.
         * @return whether the button is Shown or not.
         */
        public boolean isSettingSeen(View view, int buttonIdentifierId) {
            // The view's own id is used as the root id, so the view must have an id that is a
            // resource, or getResourceEntryName throws Resources.NotFoundException.
            return getButtonShown(view.getResources(), view.getId(), buttonIdentifierId);
        }

        /**
         * set the shown flag for one time viewing. when the user checked the one time viewing button, you should use this method.
         *
         * @param view               View which contains button.
         * @param buttonIdentifierId Button's resource id.
         */
        public void markSettingSeen(View view, int buttonIdentifierId) {
            // Builds the key the same way isSettingSeen does, from the view's id and the button
            // id, so the two calls always agree for the same view and button.
            putButtonShown(view.getResources(), view.getId(), buttonIdentifierId);
        }

        public void setUiHintsShown(boolean on) {
            // Writes the value under the first-run key, and shouldShowUiHints returns it.
            preferences.edit().putBoolean(KEY_IS_FIRST_RUN, on).apply();
        }

        public boolean shouldShowUiHints() {
            // Defaults to true, so a fresh install counts as a first run until setUiHintsShown(false)
            // is called.
            return preferences.getBoolean(KEY_IS_FIRST_RUN, true);
        }

        public boolean isGifGuideShown() {
            // False until setGifGuideShown(true) is called.
            return preferences.getBoolean(KEY_GIF_GUIDE_HAS_BEEN_SET, false);
        }

        public void setGifGuideShown(boolean shown) {
            preferences.edit().putBoolean(KEY_GIF_GUIDE_HAS_BEEN_SET, shown).apply();
        }

        public void setUserName(String profileName) {
            preferences.edit().putString(KEY_BAND_PROFILE_NAME, profileName).apply();
        }

        public void setProfileImageUrl(String profileUrl) {
            preferences.edit().putString(KEY_BAND_PROFILE_URL, profileUrl).apply();
        }

        public String getProfileImageUrl() {
            // Null when nothing has been saved, not an empty string.
            return preferences.getString(KEY_BAND_PROFILE_URL, null);
        }

        public String getProfileName() {
            // Null when nothing has been saved, as for the profile image URL.
            return preferences.getString(KEY_BAND_PROFILE_NAME, null);
        }


        /**
         * put the shown flag for one time viewing. when the user checked the one time viewing button, you should use this method.
         * if you want to grouping the key, RootIdentifier should be same in the xml. else you can ignore the RootIdentifier param.
         * @param res                Resources.
         * @param rootIdentifier     Root's resource id.
         * @param buttonIdentifierId Button's resource id.
         */
        public void putButtonShown(Resources res, int rootIdentifier, int buttonIdentifierId) {
            // The key is built from the resource entry names, not the numeric ids, so it stays the
            // same across builds where the ids change. For a button named btn_ok in a root named
            // panel, the key is btn_ok:panel:postfix_key_button.
            String btnName = res.getResourceEntryName(buttonIdentifierId);
            String rootName = res.getResourceEntryName(rootIdentifier);
            // Only true is ever written; nothing here resets a single hint flag.
            preferences.edit().putBoolean(new StringBuilder()
                    .append(btnName).append(":")
                    .append(rootName).append(KEY_BUTTON_POSTFIX).toString(), true).apply();
        }

        /**
         * get the shown status of the button's id state
         * if you want to grouping the key, RootIdentifier should be same in the xml. else you can ignore the RootIdentifier param.
         * @param res                Resources.
         * @param rootIdentifier     Root's resource id.
         * @param buttonIdentifierId Button's resource id.
         * @return whether the button is Shown or not.
         */
        public boolean getButtonShown(Resources res, int rootIdentifier, int buttonIdentifierId) {
            String btnName = res.getResourceEntryName(buttonIdentifierId);
            String rootName = res.getResourceEntryName(rootIdentifier);
            // Builds the same key as putButtonShown and returns false until that key has been
            // written.
            return preferences.getBoolean(new StringBuilder()
                    .append(btnName).append(":")
                    .append(rootName).append(KEY_BUTTON_POSTFIX).toString(), false);
        }
    }
}
