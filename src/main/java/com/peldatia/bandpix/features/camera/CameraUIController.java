/*
 * Drives the camera screen's overlay UI: it binds the activity's views, shows or hides control
 * groups for each screen Mode, recolours icons and text to suit the chosen aspect ratio, and
 * places one-time tooltip guides above their buttons. setMode records a requested mode and
 * refreshMode applies it through applyMode, which also sets what getMode returns. showGuides
 * queues guide creation on the root view; handleGuideTouch later steps through those guides one
 * per touch, and onCameraModeChanged reveals the gif guide. Guide display state is kept in the
 * account preferences, so the gif guide appears at most once.
 */
package com.peldatia.bandpix.features.camera;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.camera.quality.CameraMode;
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

public class CameraUIController implements RatioButton.RatioListener {

	/**
	 * Supplies preferences, contexts and the recording state, and is the view root that
	 * ButterKnife binds against.
	 */
	private CameraActivity activity;
	/**
	 * Stays null until applyMode runs for the first time, so getMode returns null before then.
	 */
	private Mode currentMode;
	/**
	 * Starts as DEFAULT, so calling refreshMode before any setMode applies the default layout.
	 */
	private Mode requestedMode = Mode.DEFAULT;

	@BindView(R.id.activity_camera_root)
	RelativeLayout mRootView;
	@BindView(R.id.layout_bottom)
	LinearLayout mBottomButtonPanel;
	@BindView(R.id.layout_top)
	LinearLayout mTopButtonPanel;
	@BindView(R.id.layout_bottom_background)
	RelativeLayout mBottomBackground;
	@BindView(R.id.layout_top_background)
	RelativeLayout mTopBackground;
	@BindView(R.id.btn_close)
	RotateImageView mBtnClose;
	@BindView(R.id.btn_ratio)
	RatioButton mBtnRatio;
	@BindView(R.id.btn_setting)
	RotateImageView mBtnSetting;
	@BindView(R.id.btn_shoot)
	ShutterButton mBtnShutter;
	@BindView(R.id.btn_switchcamera)
	SwitchCameraButton mBtnSwitchCamera;

	@BindView(R.id.btn_collage)
	RotateImageView mBtnCollage;
	@BindView(R.id.btn_image_picker)
	RotateImageView mBtnImagePicker;
	@BindView(R.id.btn_filter)
	ImageView mBtnFilter;
	@BindView(R.id.btn_flash)
	FlashButton mBtnFlash;
	@BindView(R.id.btn_gif_cancel)
	RotateImageView mBtnGifCancel;
	@BindView(R.id.btn_gif_confirm)
	RotateImageView mBtnGifConfirm;
	@BindView(R.id.camera_mode_layout)
	LinearLayout mCameraModeLayout;
	@BindView(R.id.camera_record_layout)
	LinearLayout mCameraRecordLayout;

	@BindView(R.id.camera_mode_view)
	CameraModeView mCameraModeView;
	@BindView(R.id.camera_preview)
	CameraPreview mCameraPreview;
	@BindView(R.id.foucsing_view)
	FocusView mFocusView;
	@BindView(R.id.listview_photo_preview)
	PhotoPreviewList mPhotoPreviewList;
	@BindView(R.id.view_filter_name)
	FilterNameView mFilterNameView;
	@BindView(R.id.transparent_ratio)
	RelativeLayout mTransparentRatioLayout;

	@BindView(R.id.camera_mode_dot)
	ImageView mCameraModeDot;
	@BindView(R.id.setting_new)
	ImageView mSettingNew;

	@BindView(R.id.layout_filter_name_background)
	View mFilterNameBackground;
	@BindView(R.id.txtv_filter_name_stage)
	TextView mTxtvFilterName;
	@BindView(R.id.camera_bottom_left_layout)
	LinearLayout mBottomLeftLayout;

	@BindView(R.id.camera_gif_time)
	TextView mTxtvGifTime;

	@BindView(R.id.seekbar_exposure)
	SplitThumbSeekBar mExposureSeekbar;

	@BindView(R.id.camera_video_time)
	Chronometer mCameraRecordTimer;
	@BindView(R.id.camera_video_time_postfix)
	TextView mTxtvVideoTimePostfix;
	@BindView(R.id.camera_record_mark)
	ImageView mCameraRecordMark;

	/**
	 * LayoutMode has no case of its own in applyMode, so it gets the DEFAULT layout.
	 */
	public enum Mode {
		DEFAULT,
		GIF,
		VIDEO,
		COLLAGE,
		CAMERA_INTENT,
		LayoutMode,
		CAPTURE_INTENT
	}

	/**
	 * The guide fields stay null until showGuides' posted runnables have run, and the gif guide is
	 * never built once its preference flag is set; the methods below null-check them for this
	 * reason.
	 */
	private LinearLayout collageGuide;
	private LinearLayout editGuide;
	private LinearLayout modeGuide;
	private LinearLayout gifGuide;

	/**
	 * The activity's content view must already be set, because the bound views are looked up in
	 * its hierarchy.
	 */
	public CameraUIController(CameraActivity activity) {
		this.activity = activity;
		ButterKnife.bind(this, activity);


	}

	/**
	 * Stores the mode before applying it, so a later refreshMode reapplies the same mode.
	 */
	public void setMode(final Mode mode) {
		requestedMode = mode;

		refreshMode();
	}

	/**
	 * Each case sets every panel it cares about explicitly, so the result does not depend on which
	 * mode was shown before. The VIDEO and GIF cases leave the close and settings buttons as they
	 * were, but both hide the top panel that holds them.
	 */
	public void applyMode(Mode mode) {

		currentMode = mode;

		switch (mode) {

			// The filter button is made INVISIBLE rather than GONE here, so it keeps its space in
			// the layout while recording.
			case VIDEO:
				mCameraRecordLayout.setVisibility(LinearLayout.VISIBLE);
				mCameraModeLayout.setVisibility(LinearLayout.GONE);
				mPhotoPreviewList.setVisibility(LinearLayout.GONE);
				mTopButtonPanel.setVisibility(LinearLayout.GONE);
				mBottomLeftLayout.setVisibility(View.GONE);
				mBtnGifCancel.setVisibility(View.GONE);
				mBtnGifConfirm.setVisibility(View.GONE);
				mTxtvGifTime.setVisibility(View.GONE);
				mBtnFilter.setVisibility(View.INVISIBLE);
				break;

			case GIF:
				mCameraRecordLayout.setVisibility(LinearLayout.GONE);
				mCameraModeLayout.setVisibility(LinearLayout.GONE);
				mPhotoPreviewList.setVisibility(LinearLayout.GONE);
				mTopButtonPanel.setVisibility(LinearLayout.GONE);
				mBottomLeftLayout.setVisibility(View.GONE);
				mBtnGifCancel.setVisibility(View.GONE);
				mBtnGifConfirm.setVisibility(View.GONE);
				mTxtvGifTime.setVisibility(View.VISIBLE);
				mBtnFilter.setVisibility(View.GONE);
				break;

			// These modes swap the settings button for a close button and hide the mode switcher
			// and the bottom-left controls.
			case COLLAGE:
			case CAMERA_INTENT:
			case CAPTURE_INTENT:
				mCameraRecordLayout.setVisibility(LinearLayout.GONE);
				mCameraModeLayout.setVisibility(LinearLayout.GONE);
				mPhotoPreviewList.setVisibility(LinearLayout.VISIBLE);
				mTopButtonPanel.setVisibility(LinearLayout.VISIBLE);
				mBtnClose.setVisibility(View.VISIBLE);
				mBtnSetting.setVisibility(View.GONE);
				mBottomLeftLayout.setVisibility(View.GONE);
				mBtnGifCancel.setVisibility(View.GONE);
				mBtnGifConfirm.setVisibility(View.GONE);
				mTxtvGifTime.setVisibility(View.GONE);
				mBtnFilter.setVisibility(View.VISIBLE);
				break;

			case DEFAULT:
			default:
				mCameraRecordLayout.setVisibility(LinearLayout.GONE);
				mCameraModeLayout.setVisibility(LinearLayout.VISIBLE);
				mPhotoPreviewList.setVisibility(LinearLayout.VISIBLE);
				mTopButtonPanel.setVisibility(LinearLayout.VISIBLE);
				mBtnClose.setVisibility(View.GONE);
				mBtnSetting.setVisibility(View.VISIBLE);
				mBottomLeftLayout.setVisibility(View.VISIBLE);
				mBtnGifCancel.setVisibility(View.GONE);
				mBtnGifConfirm.setVisibility(View.GONE);
				mTxtvGifTime.setVisibility(View.GONE);
				mBtnFilter.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Runs only when the gif guide has been built, the new mode is GIF, and the flag is still
	 * unset. It then sets the flag, so the guide fades in only once.
	 */
	public void onCameraModeChanged(CameraMode cameraMode) {
		if (gifGuide != null && cameraMode == CameraMode.GIF && !activity.getAppPreferences().getAccountPreferences().isGifGuideShown()) {
			gifGuide.setVisibility(View.VISIBLE);

			gifGuide.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fade_in));
			activity.getAppPreferences().getAccountPreferences().setGifGuideShown(true);
		}
	}

	@Override
	public void onRatioChanged(RatioButton.AspectRatio aspectRatio) {
		// The ratio is saved before the UI is restyled, so the stored preference changes even if a
		// later step throws.
		activity.getAppPreferences().getCameraPreferences().setAspectRatio(aspectRatio);

		// A positive bottom offset selects the "_b" icon set and a gray flash; zero or a negative
		// value selects the "_w" set and a white flash.
		if (aspectRatio.getBottomOffset() > 0) {
			mBtnClose.setImageResource(R.drawable.btn_camera_close_b);
			mBtnSetting.setImageResource(R.drawable.btn_camera_setting_b);
			mBtnSwitchCamera.setImageResource(R.drawable.btn_camera_back_b);
			mBtnFlash.setDrawMode(FlashButton.DrawMode.GRAY);
		} else {
			mBtnClose.setImageResource(R.drawable.btn_camera_close_w);
			mBtnSetting.setImageResource(R.drawable.btn_camera_setting_w);
			mBtnSwitchCamera.setImageResource(R.drawable.btn_camera_back_w);
			mBtnFlash.setDrawMode(FlashButton.DrawMode.WHITE);
		}

		// The top offset separately decides the styling of the filter names, gif buttons, picker,
		// shutter, collage button, mode indicator and timer text.
		if (aspectRatio.getTopOffset() > 0) {
			mFilterNameBackground.setVisibility(View.GONE);
			mFilterNameView.setItemColors(R.color.camera_fill_filter_selected_color, R.color.camera_fill_filter_unselected_color);

			mBtnGifConfirm.setImageResource(R.drawable.btn_camera_check_b);
			mBtnGifCancel.setImageResource(R.drawable.btn_camera_delete_b);

			mBtnImagePicker.setImageResource(R.drawable.btn_camera_album_b);
			// The recording state is read only here, so the shutter icon matches the state at the
			// moment of the ratio change.
			mBtnShutter.setImageResource((activity.isVideoRecording()) ? R.drawable.btn_camera_shutter_pause_b : R.drawable.btn_camera_shutter_b);
			mBtnCollage.setImageResource(R.drawable.btn_camera_collage_b);

			mCameraModeDot.setImageResource(R.drawable.img_camera_mode_on_b);
			mCameraModeView.setColorMode(CameraModeView.ColorMode.BLACK);

			mTxtvGifTime.setTextAppearance(activity.getBaseContext(), R.style.GifTimeB);
			mCameraRecordTimer.setTextAppearance(activity.getBaseContext(), R.style.GifTimeB);
			mTxtvVideoTimePostfix.setTextAppearance(activity.getBaseContext(), R.style.GifTimeB);

		} else {
			mFilterNameBackground.setVisibility(View.VISIBLE);
			mFilterNameView.setItemColors(R.color.camera_default_filter_selected_color, R.color.camera_default_filter_unselected_color);

			mBtnGifConfirm.setImageResource(R.drawable.btn_camera_check_w);
			mBtnGifCancel.setImageResource(R.drawable.btn_camera_delete_w);
			mBtnImagePicker.setImageResource(R.drawable.btn_camera_album_w);
			mBtnShutter.setImageResource((activity.isVideoRecording()) ? R.drawable.btn_camera_shutter_pause_w : R.drawable.btn_camera_shutter_w);
			mBtnCollage.setImageResource(R.drawable.btn_camera_collage_w);

			mCameraModeDot.setImageResource(R.drawable.img_camera_mode_on_w);
			mCameraModeView.setColorMode(CameraModeView.ColorMode.WHITE);

			mTxtvGifTime.setTextAppearance(activity.getBaseContext(), R.style.GifTimeW);
			mCameraRecordTimer.setTextAppearance(activity.getBaseContext(), R.style.GifTimeW);
			mTxtvVideoTimePostfix.setTextAppearance(activity.getBaseContext(), R.style.GifTimeW);
		}
	}

	/**
	 * Walks the guides one step per finger-down, in the order mode, edit, collage, gif. Returning
	 * true consumes the touch. This returns false until showGuides has created the mode, edit and
	 * collage guides; the gif guide step is skipped while it has not been built.
	 */
	public boolean handleGuideTouch(MotionEvent e) {
		// Only ACTION_DOWN can advance a guide; move and up events always return false.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			if (editGuide != null && collageGuide !=null && modeGuide!=null) {
				if (modeGuide.getVisibility() == View.VISIBLE) {

					modeGuide.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fade_out));
					editGuide.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fade_in));

					modeGuide.setVisibility(View.GONE);
					editGuide.setVisibility(View.VISIBLE);

					return true;

				} else if (editGuide.getVisibility() == View.VISIBLE) {
					editGuide.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fade_out));
					collageGuide.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fade_in));

					editGuide.setVisibility(View.GONE);
					collageGuide.setVisibility(View.VISIBLE);

					return true;
				} else if (collageGuide.getVisibility() == View.VISIBLE) {
					collageGuide.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fade_out));

					collageGuide.setVisibility(View.GONE);
					return true;
				} else if (gifGuide != null && gifGuide.getVisibility() == View.VISIBLE) {
					gifGuide.startAnimation(AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.fade_out));

					gifGuide.setVisibility(View.GONE);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Applies requestedMode again, for example after views were changed elsewhere.
	 */
	public void refreshMode() {

		applyMode(requestedMode);
	}

	public Mode getMode() {
		return currentMode;
	}

	/**
	 * Each runnable is queued on the root view and runs later on the UI thread, in the order
	 * posted: gif, mode, edit, collage. This lets the anchor buttons report their window position
	 * and width. Every call inflates and adds a new set of guides, and the fields then point at
	 * the newest set.
	 */
	public void showGuides() {
		// The gif guide is built only while its shown flag is unset; otherwise gifGuide stays
		// null.
		if (!activity.getAppPreferences().getAccountPreferences().isGifGuideShown()) {
			mRootView.post(new Runnable() {
				@Override
				public void run() {
					gifGuide = (LinearLayout) LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.layout_gif_guide, null);
					View arrow = gifGuide.findViewById(R.id.tooltip_arrow);
					mRootView.addView(gifGuide);
					// A measure spec of 0 means UNSPECIFIED, so the guide measures to its natural
					// content size.
					gifGuide.measure(0, 0);
					arrow.measure(0, 0);

					int[] buttonPosition = new int[2];
					mBtnShutter.getLocationInWindow(buttonPosition);

					// Centres the guide over the shutter. For example, a button at x=500 that is
					// 100 wide and a guide 400 wide give 500-200+50=350, so the guide spans 350 to
					// 750 and its centre is at 550.
					int arrowMarginStart =
						buttonPosition[0] - (gifGuide.getMeasuredWidth() / 2) + mBtnShutter.getWidth() / 2;

					// Puts the guide's bottom edge at the button's top, so the guide sits just
					// above it.
					int centerTop = buttonPosition[1] - gifGuide.getMeasuredHeight();

					// A zero-duration animation positions the view immediately through its
					// translation.
					gifGuide.animate()
						.x(arrowMarginStart)
						.y(centerTop)
						.setDuration(0).start();
				}
			});
		}

		mRootView.post(new Runnable() {
			@Override
			public void run() {
				modeGuide = (LinearLayout) LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.layout_mode_guide, null);
				View arrow = modeGuide.findViewById(R.id.tooltip_arrow);
				mRootView.addView(modeGuide);
				modeGuide.measure(0, 0);
				arrow.measure(0, 0);

				int[] buttonPosition = new int[2];
				mCameraModeDot.getLocationInWindow(buttonPosition);

				int arrowMarginStart =
					buttonPosition[0] - (modeGuide.getMeasuredWidth() / 2) + mCameraModeDot.getWidth() / 2;

				int centerTop = buttonPosition[1] - modeGuide.getMeasuredHeight();

				modeGuide.animate()
					.x(arrowMarginStart)
					.y(centerTop)
					.setDuration(0).start();

				// The mode guide is the first step of the sequence and is made visible explicitly;
				// handleGuideTouch starts from it.
				modeGuide.setVisibility(View.VISIBLE);
			}
		});

		mRootView.post(new Runnable() {
			@Override
			public void run() {
				editGuide = (LinearLayout) LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.layout_edit_guide, null);
				View arrow = editGuide.findViewById(R.id.tooltip_arrow);
				mRootView.addView(editGuide);
				editGuide.measure(0, 0);
				arrow.measure(0, 0);

				int[] imagePickerPosition = new int[2];
				mBtnImagePicker.getLocationInWindow(imagePickerPosition);

				// Lines up the arrow, not the whole guide, with the picker's centre. The arrow
				// must sit in a LinearLayout for this cast. Example: picker x=40, width 120, arrow
				// margin 30, arrow width 24 gives 40-30+60-12=58; the arrow's left is then
				// 58+30=88, so its centre is 100, the picker's centre.
				int arrowMarginStart =
					imagePickerPosition[0] - ((LinearLayout.LayoutParams) arrow.getLayoutParams()).leftMargin +
					mBtnImagePicker.getWidth() / 2 - arrow.getMeasuredWidth() / 2;

				int centerTop = imagePickerPosition[1] - editGuide.getMeasuredHeight();

				editGuide.animate()
					.x(arrowMarginStart)
					.y(centerTop)
					.setDuration(0).start();
			}
		});

		mRootView.post(new Runnable() {
			@Override
			public void run() {
				collageGuide = (LinearLayout) LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.layout_collage_guide, null);
				View arrow = collageGuide.findViewById(R.id.tooltip_arrow);
				mRootView.addView(collageGuide);
				collageGuide.measure(0, 0);
				arrow.measure(0, 0);

				int[] collagePosition = new int[2];
				mBtnCollage.getLocationInWindow(collagePosition);

				// Uses the same arrow-centring formula as the edit guide, anchored on the collage
				// button.
				int arrowMarginStart =
					collagePosition[0] - ((LinearLayout.LayoutParams) arrow.getLayoutParams()).leftMargin +
					mBtnCollage.getWidth() / 2 - arrow.getMeasuredWidth() / 2;

				int centerTop = collagePosition[1] - collageGuide.getMeasuredHeight();

				collageGuide.animate()
					.x(arrowMarginStart)
					.y(centerTop)
					.setDuration(0).start();
			}
		});
	}
}
