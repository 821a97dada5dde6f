/*
 * Binds BandAlbumPickActivity's four view fields by id and attaches click listeners that call
 * onBandPick, onBackPress and onRetry. The three clickable views are kept in fields so that unbind
 * can detach their listeners. unbind also nulls the activity's fields and throws if called twice.
 */
package com.peldatia.bandpix.features.bandlist;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class BandAlbumPickActivity_ViewBinding implements Unbinder {
  private BandAlbumPickActivity target;

  private View view2131230792;

  private View view2131230789;

  private View view2131230781;

  /**
   * Every lookup is required, so a missing id or a wrong view type fails here, while the binding
   * is being built.
   */
  public BandAlbumPickActivity_ViewBinding(final BandAlbumPickActivity target, View source) {
    this.target = target;

    View view;
    target.mList = Utils.findRequiredViewAsType(source, R.id.band_album_list, "field 'mList'", ListView.class);
    target.mBandNameView = Utils.findRequiredViewAsType(source, R.id.band_album_band_name, "field 'mBandNameView'", TextView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.band_album_pick_error, "field 'mErrorView'", LinearLayout.class);
    // The OK view is looked up once and serves both as the mOkButton field and as the click target
    // for onBandPick.
    view = Utils.findRequiredView(source, R.id.band_pick_ok, "field 'mOkButton' and method 'onBandPick'");
    target.mOkButton = Utils.castView(view, R.id.band_pick_ok, "field 'mOkButton'", TextView.class);
    view2131230792 = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // first, so a quick double tap calls the target once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBandPick();
      }
    });
    view = Utils.findRequiredView(source, R.id.band_pick_back, "method 'onBackPress'");
    view2131230789 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPress();
      }
    });
    view = Utils.findRequiredView(source, R.id.band_album_pick_retry, "method 'onRetry'");
    view2131230781 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetry();
      }
    });
  }

  @Override
  public void unbind() {
    BandAlbumPickActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind fails the null check.
    this.target = null;

    target.mList = null;
    target.mBandNameView = null;
    target.mErrorView = null;
    target.mOkButton = null;

    // Removing the listeners drops the anonymous classes' references to the activity.
    view2131230792.setOnClickListener(null);
    view2131230792 = null;
    view2131230789.setOnClickListener(null);
    view2131230789 = null;
    view2131230781.setOnClickListener(null);
    view2131230781 = null;
  }
}
