/*
 * Binds BandPickActivity's list, error view, OK button and pull-to-refresh layout by id, and
 * routes clicks on OK, back and retry to onBandPick, onBackPress and onRetry. Those three views
 * are held so that unbind can remove their listeners. unbind also clears the activity's fields and
 * throws on a second call.
 */
package com.peldatia.bandpix.features.bandlist;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class BandPickActivity_ViewBinding implements Unbinder {
  private BandPickActivity target;

  private View view2131230792;

  private View view2131230789;

  private View view2131230794;

  public BandPickActivity_ViewBinding(final BandPickActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required, so a layout that lacks one of these ids, or has a different view
    // type there, fails at binding time.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.band_pick_list, "field 'mListView'", ListView.class);
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.band_pick_error, "field 'mErrorView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.band_pick_ok, "field 'mOkButton' and method 'onBandPick'");
    target.mOkButton = Utils.castView(view, R.id.band_pick_ok, "field 'mOkButton'", TextView.class);
    view2131230792 = view;
    // Clicks pass through DebouncingOnClickListener, which drops repeats until the first click has
    // been handled, so one double tap does not open the album screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBandPick();
      }
    });
    target.mPullToRefresh = Utils.findRequiredViewAsType(source, R.id.band_pick_pull_to_refresh, "field 'mPullToRefresh'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.band_pick_back, "method 'onBackPress'");
    view2131230789 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPress();
      }
    });
    view = Utils.findRequiredView(source, R.id.band_pick_retry, "method 'onRetry'");
    view2131230794 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetry();
      }
    });
  }

  @Override
  public void unbind() {
    BandPickActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first turns any later unbind into the exception above.
    this.target = null;

    target.mListView = null;
    target.mErrorView = null;
    target.mOkButton = null;
    target.mPullToRefresh = null;

    // Removing the listeners releases the anonymous listener objects, which hold the activity.
    view2131230792.setOnClickListener(null);
    view2131230792 = null;
    view2131230789.setOnClickListener(null);
    view2131230789 = null;
    view2131230794.setOnClickListener(null);
    view2131230794 = null;
  }
}
