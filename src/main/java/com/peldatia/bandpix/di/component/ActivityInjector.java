/*
 * Declares one inject overload for each activity and fragment whose fields can be filled from the
 * dependency graph; ActivityComponentImpl implements it and its Builder returns it. The overload
 * is chosen by the argument's compile-time type, so a class without an overload here cannot be
 * injected through this interface.
 */
package com.peldatia.bandpix.di.component;

import com.peldatia.bandpix.features.LauncherActivity;
import com.peldatia.bandpix.features.bandlist.BandAlbumPickActivity;
import com.peldatia.bandpix.features.bandlist.BandPickActivity;
import com.peldatia.bandpix.features.bandlist.BandUploadActivity;
import com.peldatia.bandpix.features.camera.CameraActivity;
import com.peldatia.bandpix.features.camera.setting.SettingActivity;
import com.peldatia.bandpix.features.camera.setting.VersionActivity;
import com.peldatia.bandpix.features.editor.EditorActivity;
import com.peldatia.bandpix.features.editor.view.MainMenuFragment;
import com.peldatia.bandpix.features.login.LoginActivity;
import com.peldatia.bandpix.features.mediapicker.CollagePreviewActivity;
import com.peldatia.bandpix.features.mediaview.MediaBrowserActivity;
import com.peldatia.bandpix.features.share.ShareActivity;
import com.peldatia.bandpix.features.share.ShareFragment;

public interface ActivityInjector {

    void inject(LauncherActivity activity);

    void inject(BandPickActivity activity);

    void inject(BandUploadActivity activity);

    void inject(VersionActivity activity);

    /**
     * The parameter is named activity, but MainMenuFragment is injected through it too.
     */
    void inject(MainMenuFragment activity);

    void inject(LoginActivity activity);

    void inject(CollagePreviewActivity activity);

    /**
     * Another fragment taken through a parameter named activity.
     */
    void inject(ShareFragment activity);

    void inject(BandAlbumPickActivity activity);

    void inject(SettingActivity activity);

    void inject(ShareActivity activity);

    void inject(MediaBrowserActivity activity);

    void inject(CameraActivity activity);

    void inject(EditorActivity activity);
}
