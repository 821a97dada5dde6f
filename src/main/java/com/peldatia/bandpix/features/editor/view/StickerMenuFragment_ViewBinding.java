/*
 * Connects StickerMenuFragment to its layout. The constructor looks up each view by id, stores it
 * in the matching field, and attaches click listeners that call onBandButton, onLogin and onRetry.
 * unbind undoes this by clearing the fields and the three listeners, and it may run only once.
 */
package com.peldatia.bandpix.features.editor.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.view.GridPager;

public class StickerMenuFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind finds it null and throws.
   */
  private StickerMenuFragment target;

  /**
   * view2131230983, view2131230992 and view2131230997 hold the three clickable views so that
   * unbind can still remove their listeners after the target's fields are cleared.
   */
  private View view2131230983;

  private View view2131230997;

  private View view2131230992;

  public StickerMenuFragment_ViewBinding(final StickerMenuFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView and findRequiredViewAsType fail with an error naming the field when the id
    // is missing or the type doesn't match, so a layout change shows up here rather than as a
    // later null.
    target.mAssetScrollView = Utils.findRequiredViewAsType(source, R.id.editor_sticker_asset_scrollview, "field 'mAssetScrollView'", HorizontalScrollView.class);
    target.mAssetViewGroup = Utils.findRequiredViewAsType(source, R.id.editor_sticker_asset_icons, "field 'mAssetViewGroup'", ViewGroup.class);
    target.mBandScrollView = Utils.findRequiredViewAsType(source, R.id.editor_sticker_band_scrollview, "field 'mBandScrollView'", HorizontalScrollView.class);
    target.mBandViewGroup = Utils.findRequiredViewAsType(source, R.id.editor_sticker_band_icons, "field 'mBandViewGroup'", ViewGroup.class);
    target.mThumbnailLayout = Utils.findRequiredViewAsType(source, R.id.editor_sticker_thumbnails, "field 'mThumbnailLayout'", GridPager.class);
    target.mLoginLayout = Utils.findRequiredViewAsType(source, R.id.editor_sticker_login_layout, "field 'mLoginLayout'", ViewGroup.class);
    target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.editor_sticker_loading_layout, "field 'mLoadingLayout'", ViewGroup.class);
    target.mDownloadLayout = Utils.findRequiredViewAsType(source, R.id.editor_sticker_download_layout, "field 'mDownloadLayout'", ViewGroup.class);
    target.mProgressLayout = Utils.findRequiredView(source, R.id.editor_sticker_progress_layout, "field 'mProgressLayout'");
    target.mErrorLayout = Utils.findRequiredView(source, R.id.editor_sticker_error_layout, "field 'mErrorLayout'");
    view = Utils.findRequiredView(source, R.id.editor_sticker_band_button, "field 'mBandButton' and method 'onBandButton'");
    target.mBandButton = view;
    view2131230983 = view;
    // DebouncingOnClickListener ignores a click that follows another too closely, so a quick
    // double tap on the band button toggles the strips only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBandButton(p0);
      }
    });
    target.mBandButtonNewMark = Utils.findRequiredView(source, R.id.editor_sticker_band_button_newmark, "field 'mBandButtonNewMark'");
    view = Utils.findRequiredView(source, R.id.editor_sticker_login_button, "field 'mLoginButton' and method 'onLogin'");
    target.mLoginButton = view;
    view2131230992 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogin(p0);
      }
    });
    target.mLoadingCircle = Utils.findRequiredView(source, R.id.editor_sticker_loading_circle, "field 'mLoadingCircle'");
    target.mDownloadButton = Utils.findRequiredView(source, R.id.editor_sticker_download_button, "field 'mDownloadButton'");
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.editor_sticker_progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mCancelButton = Utils.findRequiredView(source, R.id.editor_sticker_progress_cancel, "field 'mCancelButton'");
    view = Utils.findRequiredView(source, R.id.editor_sticker_retry_button, "field 'mRetryButton' and method 'onRetry'");
    target.mRetryButton = view;
    view2131230997 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetry(p0);
      }
    });
  }

  @Override
  public void unbind() {
    StickerMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAssetScrollView = null;
    target.mAssetViewGroup = null;
    target.mBandScrollView = null;
    target.mBandViewGroup = null;
    target.mThumbnailLayout = null;
    target.mLoginLayout = null;
    target.mLoadingLayout = null;
    target.mDownloadLayout = null;
    target.mProgressLayout = null;
    target.mErrorLayout = null;
    target.mBandButton = null;
    target.mBandButtonNewMark = null;
    target.mLoginButton = null;
    target.mLoadingCircle = null;
    target.mDownloadButton = null;
    target.mProgressBar = null;
    target.mCancelButton = null;
    target.mRetryButton = null;

    // Listeners are removed through the kept references because mBandButton and the other target
    // fields are already null at this point.
    view2131230983.setOnClickListener(null);
    view2131230983 = null;
    view2131230992.setOnClickListener(null);
    view2131230992 = null;
    view2131230997.setOnClickListener(null);
    view2131230997 = null;
  }
}
