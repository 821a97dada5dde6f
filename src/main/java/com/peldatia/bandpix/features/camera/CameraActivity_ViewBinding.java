/*
 * Fills CameraActivity's view fields from a source view by resource id, and wires three of them to
 * activity methods through click listeners. The constructor does all lookups, and unbind reverses
 * them by nulling every field and removing the listeners. After unbind the binding holds no
 * activity, so a second unbind throws.
 */
package com.peldatia.bandpix.features.camera;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.camera.view.CameraModeView;
import com.peldatia.bandpix.features.camera.view.CameraPreview;
import com.peldatia.bandpix.features.camera.view.FilterNameView;
import com.peldatia.bandpix.features.camera.view.FlashButton;
import com.peldatia.bandpix.features.camera.view.FocusView;
import com.peldatia.bandpix.features.camera.view.PhotoPreviewList;
import com.peldatia.bandpix.features.camera.view.RatioButton;
import com.peldatia.bandpix.features.camera.view.ShutterButton;
import com.peldatia.bandpix.features.camera.view.SwitchCameraButton;
import com.peldatia.bandpix.features.camera.view.base.RotateImageView;
import com.peldatia.bandpix.features.view.SplitThumbSeekBar;

/**
 * Implements ButterKnife's Unbinder so the activity can release its views by calling unbind once.
 */
public class CameraActivity_ViewBinding implements Unbinder {
  /**
   * Cleared first in unbind; a null value marks the bindings as already released.
   */
  private CameraActivity activity;

  /**
   * The three clickable views are kept here only so unbind can detach their listeners.
   */
  private View switchCameraView;

  private View gifCancelView;

  private View gifConfirmView;

  /**
   * Each required lookup throws if the id is missing or the view has the wrong type; the quoted
   * description names the field in that error.
   */
  public CameraActivity_ViewBinding(final CameraActivity target, View source) {
    activity = target;
    // Reused for each view that needs both a field and a listener.
    View view;
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.activity_camera_root, "field 'mRootView'", RelativeLayout.class);
    target.mCameraPreview = Utils.findRequiredViewAsType(source, R.id.camera_preview, "field 'mCameraPreview'", CameraPreview.class);
    target.mSettingNew = Utils.findRequiredViewAsType(source, R.id.setting_new, "field 'mSettingNew'", ImageView.class);
    target.mBtnShutter = Utils.findRequiredViewAsType(source, R.id.btn_shoot, "field 'mBtnShutter'", ShutterButton.class);
    // Fetched untyped first, then cast, so that the same view object can also get a click
    // listener.
    view = Utils.findRequiredView(source, R.id.btn_switchcamera, "field 'mBtnSwitchCamera' and method 'onSwitchCamera'");
    target.mBtnSwitchCamera = Utils.castView(view, R.id.btn_switchcamera, "field 'mBtnSwitchCamera'", SwitchCameraButton.class);
    switchCameraView = view;
    // The debouncing listener collapses clicks that arrive in quick succession into one call, so a
    // double tap does not switch the camera twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSwitchCamera();
      }
    });
    target.mBtnFlash = Utils.findRequiredViewAsType(source, R.id.btn_flash, "field 'mBtnFlash'", FlashButton.class);
    target.mBtnRatio = Utils.findRequiredViewAsType(source, R.id.btn_ratio, "field 'mBtnRatio'", RatioButton.class);
    target.mBtnSetting = Utils.findRequiredViewAsType(source, R.id.btn_setting, "field 'mBtnSetting'", RotateImageView.class);
    target.mBtnClose = Utils.findRequiredViewAsType(source, R.id.btn_close, "field 'mBtnClose'", RotateImageView.class);
    target.mBtnCollage = Utils.findRequiredViewAsType(source, R.id.btn_collage, "field 'mBtnCollage'", RotateImageView.class);
    target.mBtnImagePicker = Utils.findRequiredViewAsType(source, R.id.btn_image_picker, "field 'mBtnImagePicker'", RotateImageView.class);
    // Cancel and confirm for GIF recording follow the same lookup, cast and listener pattern as
    // the switch camera button.
    view = Utils.findRequiredView(source, R.id.btn_gif_cancel, "field 'mBtnGifCancel' and method 'onGifRecordCancel'");
    target.mBtnGifCancel = Utils.castView(view, R.id.btn_gif_cancel, "field 'mBtnGifCancel'", RotateImageView.class);
    gifCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGifRecordCancel();
      }
    });
    // Confirm calls onGifRecordComplete on the activity.
    view = Utils.findRequiredView(source, R.id.btn_gif_confirm, "field 'mBtnGifConfirm' and method 'onGifRecordComplete'");
    target.mBtnGifConfirm = Utils.castView(view, R.id.btn_gif_confirm, "field 'mBtnGifConfirm'", RotateImageView.class);
    gifConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGifRecordComplete();
      }
    });
    // The remaining views are bound as fields only, with no listeners.
    target.mCameraModeDot = Utils.findRequiredViewAsType(source, R.id.camera_mode_dot, "field 'mCameraModeDot'", ImageView.class);
    target.mBtnFilter = Utils.findRequiredViewAsType(source, R.id.btn_filter, "field 'mBtnFilter'", ImageView.class);
    target.mFocusView = Utils.findRequiredViewAsType(source, R.id.foucsing_view, "field 'mFocusView'", FocusView.class);
    target.mTopButtonPanel = Utils.findRequiredViewAsType(source, R.id.layout_top, "field 'mTopButtonPanel'", LinearLayout.class);
    target.mBottomButtonPanel = Utils.findRequiredViewAsType(source, R.id.layout_bottom, "field 'mBottomButtonPanel'", LinearLayout.class);
    target.mTransparentRatioLayout = Utils.findRequiredViewAsType(source, R.id.transparent_ratio, "field 'mTransparentRatioLayout'", RelativeLayout.class);
    target.mBottomBackground = Utils.findRequiredViewAsType(source, R.id.layout_bottom_background, "field 'mBottomBackground'", RelativeLayout.class);
    target.mTopBackground = Utils.findRequiredViewAsType(source, R.id.layout_top_background, "field 'mTopBackground'", RelativeLayout.class);
    target.mFilterNameView = Utils.findRequiredViewAsType(source, R.id.view_filter_name, "field 'mFilterNameView'", FilterNameView.class);
    // Bound as a plain View because the field needs no specific widget type.
    target.mFilterNameBackground = Utils.findRequiredView(source, R.id.layout_filter_name_background, "field 'mFilterNameBackground'");
    target.mPhotoPreviewList = Utils.findRequiredViewAsType(source, R.id.listview_photo_preview, "field 'mPhotoPreviewList'", PhotoPreviewList.class);
    target.mTxtvFilterName = Utils.findRequiredViewAsType(source, R.id.txtv_filter_name_stage, "field 'mTxtvFilterName'", TextView.class);
    target.mExposureSeekbar = Utils.findRequiredViewAsType(source, R.id.seekbar_exposure, "field 'mExposureSeekbar'", SplitThumbSeekBar.class);
    target.mBottomLeftLayout = Utils.findRequiredViewAsType(source, R.id.camera_bottom_left_layout, "field 'mBottomLeftLayout'", LinearLayout.class);
    target.mCameraModeLayout = Utils.findRequiredViewAsType(source, R.id.camera_mode_layout, "field 'mCameraModeLayout'", LinearLayout.class);
    target.mCameraRecordLayout = Utils.findRequiredViewAsType(source, R.id.camera_record_layout, "field 'mCameraRecordLayout'", LinearLayout.class);
    target.mCameraRecordMark = Utils.findRequiredViewAsType(source, R.id.camera_record_mark, "field 'mCameraRecordMark'", ImageView.class);
    target.mCameraRecordTimer = Utils.findRequiredViewAsType(source, R.id.camera_video_time, "field 'mCameraRecordTimer'", Chronometer.class);
    target.mCameraModeView = Utils.findRequiredViewAsType(source, R.id.camera_mode_view, "field 'mCameraModeView'", CameraModeView.class);
    target.mTxtvGifTime = Utils.findRequiredViewAsType(source, R.id.camera_gif_time, "field 'mTxtvGifTime'", TextView.class);
    target.mTxtvVideoTimePostfix = Utils.findRequiredViewAsType(source, R.id.camera_video_time_postfix, "field 'mTxtvVideoTimePostfix'", TextView.class);
  }

  /**
   * Drops every reference set in the constructor so the activity's fields no longer point at
   * views.
   */
  @Override
  public void unbind() {
    CameraActivity target = this.activity;
    // A second call finds activity already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    // Same fields as the constructor sets, each reset to null.
    target.mRootView = null;
    target.mCameraPreview = null;
    target.mSettingNew = null;
    target.mBtnShutter = null;
    target.mBtnSwitchCamera = null;
    target.mBtnFlash = null;
    target.mBtnRatio = null;
    target.mBtnSetting = null;
    target.mBtnClose = null;
    target.mBtnCollage = null;
    target.mBtnImagePicker = null;
    target.mBtnGifCancel = null;
    target.mBtnGifConfirm = null;
    target.mCameraModeDot = null;
    target.mBtnFilter = null;
    target.mFocusView = null;
    target.mTopButtonPanel = null;
    target.mBottomButtonPanel = null;
    target.mTransparentRatioLayout = null;
    target.mBottomBackground = null;
    target.mTopBackground = null;
    target.mFilterNameView = null;
    target.mFilterNameBackground = null;
    target.mPhotoPreviewList = null;
    target.mTxtvFilterName = null;
    target.mExposureSeekbar = null;
    target.mBottomLeftLayout = null;
    target.mCameraModeLayout = null;
    target.mCameraRecordLayout = null;
    target.mCameraRecordMark = null;
    target.mCameraRecordTimer = null;
    target.mCameraModeView = null;
    target.mTxtvGifTime = null;
    target.mTxtvVideoTimePostfix = null;

    // Removing each listener matters because the anonymous listeners capture the activity, so a
    // view that outlives it would otherwise keep it reachable.
    switchCameraView.setOnClickListener(null);
    switchCameraView = null;
    gifCancelView.setOnClickListener(null);
    gifCancelView = null;
    gifConfirmView.setOnClickListener(null);
    gifConfirmView = null;
  }
}
