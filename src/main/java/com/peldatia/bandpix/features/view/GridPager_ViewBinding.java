/*
 * Binds GridPager's pager and indicator fields to the views with those ids under the source view,
 * failing if one is missing or of the wrong type. unbind nulls both fields and drops the target.
 */
package com.peldatia.bandpix.features.view;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class GridPager_ViewBinding implements Unbinder {
  private GridPager target;

  public GridPager_ViewBinding(GridPager target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.sticker_viewpager, "field 'mViewPager'", ViewPager.class);
    target.mPageIndicator = Utils.findRequiredViewAsType(source, R.id.sticker_pageindicator, "field 'mPageIndicator'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    GridPager target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mPageIndicator = null;
  }
}
