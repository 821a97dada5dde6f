/*
 * Binds VersionActivity's four views by id and routes clicks on the store button to gotoMarket
 * through a debouncing listener. unbind, allowed once, nulls those fields and removes the
 * listener.
 */
package com.peldatia.bandpix.features.camera.setting;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BackNavigationToolBar;

public class VersionActivity_ViewBinding implements Unbinder {
    private VersionActivity target;
    private View gotoMarketView;

    public VersionActivity_ViewBinding(final VersionActivity target, View source) {
        this.target = target;

        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", BackNavigationToolBar.class);
        target.mCurrentVersion = Utils.findRequiredViewAsType(source, R.id.current_version, "field 'mCurrentVersion'", TextView.class);
        target.mLatestVersion = Utils.findRequiredViewAsType(source, R.id.latest_version, "field 'mLatestVersion'", TextView.class);
        // The button view is found once, cast to TextView for mBtnMarket, and kept untyped in
        // gotoMarketView so unbind can detach its listener.
        View view = Utils.findRequiredView(source, R.id.btn_goto_market, "field 'mBtnMarket' and method 'gotoMarket'");
        target.mBtnMarket = Utils.castView(view, R.id.btn_goto_market, "field 'mBtnMarket'", TextView.class);
        gotoMarketView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.gotoMarket();
            }
        });
    }

    @Override
    public void unbind() {
        // Clearing target before the clean-up makes a repeated unbind throw rather than touch
        // gotoMarketView, which by then is already null.
        VersionActivity target = this.target;
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolBar = null;
        target.mCurrentVersion = null;
        target.mLatestVersion = null;
        target.mBtnMarket = null;

        // Removing the listener drops the link from the button back to the activity, which the
        // anonymous listener captures.
        gotoMarketView.setOnClickListener(null);
        gotoMarketView = null;
    }

}
