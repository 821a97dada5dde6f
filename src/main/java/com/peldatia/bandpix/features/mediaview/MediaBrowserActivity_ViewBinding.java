/*
 * Looks up the browser activity's five views by id when constructed and assigns them to its
 * package-visible fields; unbind sets the same fields back to null.
 */
package com.peldatia.bandpix.features.mediaview;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BackNavigationToolBar;
import com.peldatia.bandpix.features.view.BugCatchViewPager;
import com.peldatia.bandpix.features.view.FragmentSwitcher;

public class MediaBrowserActivity_ViewBinding implements Unbinder {
    private MediaBrowserActivity target;

    public MediaBrowserActivity_ViewBinding(MediaBrowserActivity target, View source) {
        this.target = target;

        // Each lookup fails with an exception naming the field if the layout lacks the id or holds
        // a different view type, so a layout change shows up at bind time.
        target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.parent_layout, "field 'mRelativeLayout'", RelativeLayout.class);
        target.mEditorToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mEditorToolbar'", BackNavigationToolBar.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.photo_pager, "field 'mViewPager'", BugCatchViewPager.class);
        target.mLayoutNoItem = Utils.findRequiredViewAsType(source, R.id.imgv_photo_browser_no_item, "field 'mLayoutNoItem'", RelativeLayout.class);
        target.mMenubar = Utils.findRequiredViewAsType(source, R.id.photo_browser_menu_layer, "field 'mMenubar'", FragmentSwitcher.class);
    }

    @Override
    public void unbind() {
        MediaBrowserActivity target = this.target;
        // A binding can be cleared only once; a second unbind throws because target is already
        // null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRelativeLayout = null;
        target.mEditorToolbar = null;
        target.mViewPager = null;
        target.mLayoutNoItem = null;
        target.mMenubar = null;
    }
}
