/*
 * Injects dependencies into each activity and fragment listed in ActivityInjector by asking an
 * AppComponent for shared objects and handing them to per-class static injector helpers. A Builder
 * must receive both an ActivityModule and an AppComponent before build(). The component only
 * stores those two references and calls the AppComponent's getters at injection time, so each
 * inject call gets whatever the AppComponent returns at that moment. Every value taken from the
 * AppComponent passes through Preconditions.checkNotNull, so a null from a getter fails the
 * injection with a NullPointerException instead of leaving a field empty.
 */
package com.peldatia.bandpix.di.component;

import com.peldatia.bandpix.di.module.ActivityContextFactory;
import com.peldatia.bandpix.di.module.ActivityModule;
import com.peldatia.bandpix.features.LauncherActivity;
import com.peldatia.bandpix.features.LauncherInjector;
import com.peldatia.bandpix.features.bandlist.BandAlbumPickActivity;
import com.peldatia.bandpix.features.bandlist.BandAlbumPickActivityInjector;
import com.peldatia.bandpix.features.bandlist.BandPickActivity;
import com.peldatia.bandpix.features.bandlist.BandPickActivityInjector;
import com.peldatia.bandpix.features.bandlist.BandUploadActivity;
import com.peldatia.bandpix.features.bandlist.BandUploadActivityInjector;
import com.peldatia.bandpix.features.camera.CameraActivity;
import com.peldatia.bandpix.features.camera.base.CameraActivityInjector;
import com.peldatia.bandpix.features.camera.setting.SettingActivity;
import com.peldatia.bandpix.features.camera.setting.SettingActivityInjector;
import com.peldatia.bandpix.features.camera.setting.VersionActivity;
import com.peldatia.bandpix.features.camera.setting.VersionActivityInjector;
import com.peldatia.bandpix.features.editor.EditorActivity;
import com.peldatia.bandpix.features.editor.EditorDataInjector;
import com.peldatia.bandpix.features.editor.view.MainMenuFragment;
import com.peldatia.bandpix.features.editor.view.MainMenuFragmentBinder;
import com.peldatia.bandpix.features.login.LoginActivity;
import com.peldatia.bandpix.features.login.LoginActivityInjector;
import com.peldatia.bandpix.features.mediapicker.CollagePreviewActivity;
import com.peldatia.bandpix.features.mediapicker.CollagePreviewFieldSetter;
import com.peldatia.bandpix.features.mediapicker.MediaPickerPresenter;
import com.peldatia.bandpix.features.mediaview.MediaBrowserActivity;
import com.peldatia.bandpix.features.mediaview.MediaSourceBinder;
import com.peldatia.bandpix.features.share.ShareActivity;
import com.peldatia.bandpix.features.share.ShareActivityMembersInjector;
import com.peldatia.bandpix.features.share.ShareFragment;
import com.peldatia.bandpix.features.share.ShareFragmentMembersInjector;

import dagger.internal.Preconditions;

public final class ActivityComponentImpl implements ActivityInjector {
  /**
   * Used only when injecting CameraActivity, where ActivityContextFactory turns it into the
   * context handed to the activity.
   */
  private ActivityModule module;

  /**
   * Source of every shared object injected here. Its getters are called on each inject, never
   * during initialize.
   */
  private AppComponent appComponent;

  /**
   * Private, so it is reached only through Builder.build, which has already rejected a missing
   * module or AppComponent.
   */
  private ActivityComponentImpl(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Copies references only and fetches nothing, so building this component does not trigger any of
   * the AppComponent's lazy providers.
   */
  private void initialize(final Builder builder) {
    this.appComponent = builder.appComponent;
    this.module = builder.module;
  }

  /**
   * Each public inject overload delegates to a private method that fills the instance's fields and
   * returns it; the returned instance is ignored here.
   */
  @Override
  public void inject(LauncherActivity activity) {
    injectLauncherActivity(activity);
  }

  @Override
  public void inject(BandPickActivity activity) {
    injectBandPickActivity(activity);
  }

  @Override
  public void inject(BandUploadActivity activity) {
    injectBandUploadActivity(activity);
  }

  @Override
  public void inject(VersionActivity activity) {
    injectVersionActivity(activity);
  }

  @Override
  public void inject(MainMenuFragment activity) {
    injectMainMenuFragment(activity);
  }

  @Override
  public void inject(LoginActivity activity) {
    injectLoginActivity(activity);
  }

  @Override
  public void inject(CollagePreviewActivity activity) {
    injectCollagePreviewActivity(activity);
  }

  @Override
  public void inject(ShareFragment activity) {
    injectShareFragment(activity);
  }

  @Override
  public void inject(BandAlbumPickActivity activity) {
    injectBandAlbumPickActivity(activity);
  }

  @Override
  public void inject(SettingActivity activity) {
    injectSettingActivity(activity);
  }

  @Override
  public void inject(ShareActivity activity) {
    injectShareActivity(activity);
  }

  @Override
  public void inject(MediaBrowserActivity activity) {
    injectMediaBrowserActivity(activity);
  }

  @Override
  public void inject(CameraActivity activity) {
    injectCameraActivity(activity);
  }

  @Override
  public void inject(EditorActivity activity) {
    injectEditorActivity(activity);
  }

  /**
   * The AppPreferences from getLocalDataSource goes in as the launcher's session. checkNotNull
   * throws with the given message before the injector helper runs if the getter returns null.
   */
  private LauncherActivity injectLauncherActivity(LauncherActivity instance) {
    LauncherInjector.injectSession(instance, Preconditions.checkNotNull(appComponent.getLocalDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * With AppComponentImpl the repository is memoized, so this screen gets the same
   * BandPixRepository instance as every other screen injected here.
   */
  private BandPickActivity injectBandPickActivity(BandPickActivity instance) {
    BandPickActivityInjector.injectRepository(instance, Preconditions.checkNotNull(appComponent.getDataRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private BandUploadActivity injectBandUploadActivity(
      BandUploadActivity instance) {
    BandUploadActivityInjector.injectSession(instance, Preconditions.checkNotNull(appComponent.getLocalDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Receives only the BandPixService. A null from the getter throws before the field is set.
   */
  private VersionActivity injectVersionActivity(VersionActivity instance) {
    VersionActivityInjector.injectBandPixService(instance, Preconditions.checkNotNull(appComponent.getBandPixService(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Despite the parameter name used in inject, this is a fragment; it receives the same
   * AppPreferences that the activities get.
   */
  private MainMenuFragment injectMainMenuFragment(MainMenuFragment instance) {
    MainMenuFragmentBinder.bindMainMenuData(instance, Preconditions.checkNotNull(appComponent.getLocalDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private LoginActivity injectLoginActivity(LoginActivity instance) {
    LoginActivityInjector.injectRepository(instance, Preconditions.checkNotNull(appComponent.getDataRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private CollagePreviewActivity injectCollagePreviewActivity(
      CollagePreviewActivity instance) {
    // The presenter is constructed here rather than taken from the AppComponent, so each injection
    // gets its own new MediaPickerPresenter and no null check is needed.
    CollagePreviewFieldSetter.setPresenter(instance, new MediaPickerPresenter());
    return instance;
  }

  /**
   * Only the AppPreferences is set on the share fragment.
   */
  private ShareFragment injectShareFragment(ShareFragment instance) {
    ShareFragmentMembersInjector.injectDataStore(instance, Preconditions.checkNotNull(appComponent.getLocalDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private BandAlbumPickActivity injectBandAlbumPickActivity(
      BandAlbumPickActivity instance) {
    // AppPreferences goes in first, then BandPixRepository.
    BandAlbumPickActivityInjector.injectSession(instance, Preconditions.checkNotNull(appComponent.getLocalDataSource(), "Cannot return null from a non-@Nullable component method"));
    // If the repository getter returns null, the session set on the previous line stays in place
    // and the exception leaves the activity half injected.
    BandAlbumPickActivityInjector.injectRepository(instance, Preconditions.checkNotNull(appComponent.getDataRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private SettingActivity injectSettingActivity(SettingActivity instance) {
    // AppPreferences goes in here and BandPixRepository below. BandOpenApi is set in between.
    SettingActivityInjector.injectDataStore(instance, Preconditions.checkNotNull(appComponent.getLocalDataSource(), "Cannot return null from a non-@Nullable component method"));
    // Each getter is checked separately, so a null BandOpenApi throws after the data store is
    // already set but before the data manager is set.
    SettingActivityInjector.injectBandOpenApi(instance, Preconditions.checkNotNull(appComponent.getBandOpenApi(), "Cannot return null from a non-@Nullable component method"));
    SettingActivityInjector.injectDataManager(instance, Preconditions.checkNotNull(appComponent.getDataRepository(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private ShareActivity injectShareActivity(ShareActivity instance) {
    // BandOpenApi is set first and AppPreferences second; a null from either getter stops the
    // injection at that step.
    ShareActivityMembersInjector.injectBandOpenApi(instance, Preconditions.checkNotNull(appComponent.getBandOpenApi(), "Cannot return null from a non-@Nullable component method"));
    ShareActivityMembersInjector.injectDataStore(instance, Preconditions.checkNotNull(appComponent.getLocalDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private MediaBrowserActivity injectMediaBrowserActivity(
      MediaBrowserActivity instance) {
    // The media browser receives only AppPreferences, passed through MediaSourceBinder.
    MediaSourceBinder.bindMediaSource(instance, Preconditions.checkNotNull(appComponent.getLocalDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Three values in order: the data store, a context derived from the ActivityModule, and then the
   * BandPixService.
   */
  private CameraActivity injectCameraActivity(CameraActivity instance) {
    CameraActivityInjector.setDataStore(instance, Preconditions.checkNotNull(appComponent.getLocalDataSource(), "Cannot return null from a non-@Nullable component method"));
    // The only use of the ActivityModule. Unlike the AppComponent values, this context is not
    // passed through checkNotNull here.
    CameraActivityInjector.setContext(instance, ActivityContextFactory.provideInstance(module));
    CameraActivityInjector.setBandPixService(instance, Preconditions.checkNotNull(appComponent.getBandPixService(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * The editor receives only the AppPreferences.
   */
  private EditorActivity injectEditorActivity(EditorActivity instance) {
    EditorDataInjector.injectPreferences(instance, Preconditions.checkNotNull(appComponent.getLocalDataSource(), "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Fluent builder. Each setter rejects null at once through checkNotNull, and build() rejects any
   * value that was never set.
   */
  public static final class Builder {
    private ActivityModule module;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder module(ActivityModule module) {
      this.module = Preconditions.checkNotNull(module);
      return this;
    }

    public Builder appComponent(AppComponent component) {
      this.appComponent = Preconditions.checkNotNull(component);
      return this;
    }

    /**
     * Both checks must pass: for example, calling appComponent(...) without module(...) throws
     * IllegalStateException naming ActivityModule, and no component is created.
     */
    public ActivityInjector build() {
      if(module == null) {
        throw new IllegalStateException(ActivityModule.class.getCanonicalName() + " must be set");
      }
      if(appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new ActivityComponentImpl(this);
    }
  }
}
