/*
 * Connects four views in a ShareFragment's layout to the fragment's click handlers, and later
 * disconnects them. The constructor finds each required view by id in the source view, keeps it in
 * a field and attaches a debouncing listener that forwards the click to the fragment. unbind()
 * detaches every listener and clears every reference.
 */
package com.peldatia.bandpix.features.share;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class ShareFragment_ViewBinding implements Unbinder {
  private ShareFragment target;

  private View bandAlbumView;

  private View bandView;

  private View facebookView;

  private View instaView;

  public ShareFragment_ViewBinding(final ShareFragment target, View source) {
    this.target = target;

    // The lookup throws if the layout lacks this id; the text names the handler in that error
    // message.
    bandAlbumView = Utils.findRequiredView(source, R.id.share_band_album, "method 'onBandAlbum'");
    bandAlbumView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBandAlbum();
      }
    });
    bandView = Utils.findRequiredView(source, R.id.share_band, "method 'onBand'");
    bandView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBand();
      }
    });
    facebookView = Utils.findRequiredView(source, R.id.share_facebook, "method 'onFacebookSelected'");
    facebookView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Both this view and the share_insta view below call onFacebookSelected with the clicked
        // view cast to LinearLayout, so that handler can only tell them apart by its argument.
        target.onFacebookSelected(Utils.castParam(v, "doClick", 0, "onFacebookSelected", 0, LinearLayout.class));
      }
    });
    instaView = Utils.findRequiredView(source, R.id.share_insta, "method 'onFacebookSelected'");
    instaView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFacebookSelected(Utils.castParam(v, "doClick", 0, "onFacebookSelected", 0, LinearLayout.class));
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind() throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    bandAlbumView.setOnClickListener(null);
    bandAlbumView = null;
    bandView.setOnClickListener(null);
    bandView = null;
    facebookView.setOnClickListener(null);
    facebookView = null;
    instaView.setOnClickListener(null);
    instaView = null;
  }
}
