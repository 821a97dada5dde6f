/*
 * Wires a SettingActivity to its inflated layout. The constructor looks up each view by id, stores
 * it in the activity's fields, and attaches click listeners that call the activity's handler
 * methods. unbind reverses all of this. Views that carry a listener are also kept in this object's
 * own fields so unbind can detach their listeners later. The constructor needs the layout to
 * already exist in source, and unbind may run only once per instance.
 */
package com.peldatia.bandpix.features.camera.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BackNavigationToolBar;

public class SettingActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind; it also serves as the marker that the bindings have been cleared.
     */
    private SettingActivity target;

    /**
     * Views whose click listeners this binding installed, held only so unbind can remove those
     * listeners again.
     */
    private View privacyPolicyView;
    private View termsOfUseView;
    private View resetAccessTokenView;
    private View resetAlbumShortcutView;
    private View deleteStickersView;
    private View selectBandView;
    private View changeBandView;

    /**
     * Each required lookup throws if the id is missing from source, or, for the typed lookups, if
     * the view has a different class. The quoted string names the field or method in that error.
     */
    public SettingActivity_ViewBinding(final SettingActivity target, View source) {
        this.target = target;

        target.mSwitchLocationInfo = Utils.findRequiredViewAsType(source, R.id.btn_save_location_info, "field 'mSwitchLocationInfo'", ToggleButton.class);
        target.mSwitchMuteCamera = Utils.findRequiredViewAsType(source, R.id.btn_mute_camera, "field 'mSwitchMuteCamera'", ToggleButton.class);
        target.mTxtvVersion = Utils.findRequiredViewAsType(source, R.id.txtv_version, "field 'mTxtvVersion'", TextView.class);
        target.mTxtvPhotoQuality = Utils.findRequiredViewAsType(source, R.id.txtv_photo_quality, "field 'mTxtvPhotoQuality'", TextView.class);
        target.mTxtvGifQuality = Utils.findRequiredViewAsType(source, R.id.txtv_gif_quality, "field 'mTxtvGifQuality'", TextView.class);
        target.mLayoutPhotoQuality = Utils.findRequiredViewAsType(source, R.id.layout_photo_quality, "field 'mLayoutPhotoQuality'", RelativeLayout.class);
        target.mLayoutGifQuality = Utils.findRequiredViewAsType(source, R.id.layout_gif_quality, "field 'mLayoutGifQuality'", RelativeLayout.class);
        target.mLayoutOpenSourceLicense = Utils.findRequiredViewAsType(source, R.id.open_source_license, "field 'mLayoutOpenSourceLicense'", RelativeLayout.class);
        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", BackNavigationToolBar.class);
        target.mLoginText = Utils.findRequiredViewAsType(source, R.id.setting_login_text, "field 'mLoginText'", TextView.class);
        target.mBandCover = Utils.findRequiredViewAsType(source, R.id.setting_band_cover, "field 'mBandCover'", ImageView.class);
        target.mBandName = Utils.findRequiredViewAsType(source, R.id.setting_band_name, "field 'mBandName'", TextView.class);
        target.mAlbumName = Utils.findRequiredViewAsType(source, R.id.setting_album_name, "field 'mAlbumName'", TextView.class);
        target.mLogin = Utils.findRequiredViewAsType(source, R.id.setting_login, "field 'mLogin'", RelativeLayout.class);
        target.mLoggedLayout = Utils.findRequiredViewAsType(source, R.id.setting_logged, "field 'mLoggedLayout'", LinearLayout.class);
        target.mSelectBandAlbum = Utils.findRequiredViewAsType(source, R.id.setting_select_band_layout, "field 'mSelectBandAlbum'", LinearLayout.class);
        target.mImgvProfile = Utils.findRequiredViewAsType(source, R.id.imgv_profile, "field 'mImgvProfile'", ImageView.class);
        target.mTxtVProfileName = Utils.findRequiredViewAsType(source, R.id.txtv_profile_name, "field 'mTxtVProfileName'", TextView.class);
        target.mLogout = Utils.findRequiredViewAsType(source, R.id.setting_logout, "field 'mLogout'", RelativeLayout.class);
        // For a view that is both a field and a click target, the view is found once, cast for the
        // field, and reused untyped for the listener and for privacyPolicyView.
        View view = Utils.findRequiredView(source, R.id.layout_privacy_policy, "field 'mLayoutPrivacyPolicy' and method 'onPrivacyPolicyClicked'");
        target.mLayoutPrivacyPolicy = Utils.castView(view, R.id.layout_privacy_policy, "field 'mLayoutPrivacyPolicy'", RelativeLayout.class);
        privacyPolicyView = view;
        // The debouncing listener drops further clicks that arrive before the current click has
        // finished being handled, so a quick double tap calls the handler only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPrivacyPolicyClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_terms_of_use, "field 'mLayoutTermsOfUse' and method 'onTermsOfUseClicked'");
        target.mLayoutTermsOfUse = Utils.castView(view, R.id.layout_terms_of_use, "field 'mLayoutTermsOfUse'", RelativeLayout.class);
        termsOfUseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTermsOfUseClicked();
            }
        });
        // Field-only views like this one get no listener; unbind clears them just by nulling the
        // field.
        target.mNoBandMessage = Utils.findRequiredViewAsType(source, R.id.setting_no_select, "field 'mNoBandMessage'", TextView.class);
        target.mLayoutVersion = Utils.findRequiredViewAsType(source, R.id.layout_version, "field 'mLayoutVersion'", RelativeLayout.class);
        // mDebug is bound as a plain View with no cast, so any view class at that id is accepted.
        target.mDebug = Utils.findRequiredView(source, R.id.debug, "field 'mDebug'");
        // The debug handlers receive the clicked view p0, unlike the policy and terms handlers,
        // which take no argument.
        view = Utils.findRequiredView(source, R.id.debug_reset_access_token, "field 'mDebugResetAccessToken' and method 'resetAccessToken'");
        target.mDebugResetAccessToken = view;
        resetAccessTokenView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.resetAccessToken(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.debug_reset_album_shortcut, "field 'mDebugResetAlbumShortcut' and method 'resetAlbumShortcut'");
        target.mDebugResetAlbumShortcut = view;
        resetAlbumShortcutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.resetAlbumShortcut(p0);
            }
        });
        target.mRating = Utils.findRequiredViewAsType(source, R.id.layout_rating, "field 'mRating'", RelativeLayout.class);
        // This view is bound only for its click. The activity keeps no field for it, so the
        // binding reaches it afterwards only through deleteStickersView.
        view = Utils.findRequiredView(source, R.id.debug_delete_stickers, "method 'deleteStickers'");
        deleteStickersView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.deleteStickers(p0);
            }
        });
        // The select view and the change view both route to the same onChangeSavedBand handler,
        // each with its own debouncer, so tapping either one has the same effect.
        view = Utils.findRequiredView(source, R.id.setting_select_band, "method 'onChangeSavedBand'");
        selectBandView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onChangeSavedBand();
            }
        });
        view = Utils.findRequiredView(source, R.id.setting_change_band, "method 'onChangeSavedBand'");
        changeBandView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onChangeSavedBand();
            }
        });
    }

    @Override
    public void unbind() {
        // Copying the field into a local and clearing it first makes a second unbind call throw
        // instead of running the clean-up again.
        SettingActivity target = this.target;
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the activity's view fields drops its references to the layout's views. Any
        // activity code that reads these fields after unbind sees null.
        target.mSwitchLocationInfo = null;
        target.mSwitchMuteCamera = null;
        target.mTxtvVersion = null;
        target.mTxtvPhotoQuality = null;
        target.mTxtvGifQuality = null;
        target.mLayoutPhotoQuality = null;
        target.mLayoutGifQuality = null;
        target.mLayoutOpenSourceLicense = null;
        target.mToolBar = null;
        target.mLoginText = null;
        target.mBandCover = null;
        target.mBandName = null;
        target.mAlbumName = null;
        target.mLogin = null;
        target.mLoggedLayout = null;
        target.mSelectBandAlbum = null;
        target.mImgvProfile = null;
        target.mTxtVProfileName = null;
        target.mLogout = null;
        target.mLayoutPrivacyPolicy = null;
        target.mLayoutTermsOfUse = null;
        target.mNoBandMessage = null;
        target.mLayoutVersion = null;
        target.mDebug = null;
        target.mDebugResetAccessToken = null;
        target.mDebugResetAlbumShortcut = null;
        target.mRating = null;

        // Removing each listener breaks the link from the view back to the anonymous listener,
        // which captures the activity through target.
        privacyPolicyView.setOnClickListener(null);
        privacyPolicyView = null;
        termsOfUseView.setOnClickListener(null);
        termsOfUseView = null;
        resetAccessTokenView.setOnClickListener(null);
        resetAccessTokenView = null;
        resetAlbumShortcutView.setOnClickListener(null);
        resetAlbumShortcutView = null;
        deleteStickersView.setOnClickListener(null);
        deleteStickersView = null;
        selectBandView.setOnClickListener(null);
        selectBandView = null;
        changeBandView.setOnClickListener(null);
        changeBandView = null;
    }

}
