/*
 * Binds AlbumPickActivity's list, toolbar and empty view. The constructor stores each required
 * view on the activity, and unbind nulls those fields, throwing if called a second time.
 */
package com.peldatia.bandpix.features.mediapicker;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BackNavigationToolBar;

public class AlbumPickActivity_ViewBinding implements Unbinder {
  private AlbumPickActivity target;

  public AlbumPickActivity_ViewBinding(AlbumPickActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view is not of the given class;
    // the description string names the field in that error.
    target.mAlbumList = Utils.findRequiredViewAsType(source, R.id.albumlist, "field 'mAlbumList'", ListView.class);
    target.mTool = Utils.findRequiredViewAsType(source, R.id.albumpick_tool, "field 'mTool'", BackNavigationToolBar.class);
    target.mNoItem = Utils.findRequiredViewAsType(source, R.id.album_no_item, "field 'mNoItem'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    AlbumPickActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAlbumList = null;
    target.mTool = null;
    target.mNoItem = null;
  }
}
