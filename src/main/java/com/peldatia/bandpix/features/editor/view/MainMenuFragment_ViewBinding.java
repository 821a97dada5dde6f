/*
 * Binds MainMenuFragment's sticker new-mark image view from the layout and clears it again on
 * unbind.
 */
package com.peldatia.bandpix.features.editor.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldatia.bandpix.R;

public class MainMenuFragment_ViewBinding implements Unbinder {
  private MainMenuFragment target;

  public MainMenuFragment_ViewBinding(MainMenuFragment target, View source) {
    this.target = target;

    target.mBtnMenuStickerNewMark = Utils.findRequiredViewAsType(source, R.id.editor_menu_main_sticker_new_mark, "field 'mBtnMenuStickerNewMark'", ImageView.class);
  }

  @Override
  public void unbind() {
    MainMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a repeated unbind throw instead of silently succeeding.
    this.target = null;

    target.mBtnMenuStickerNewMark = null;
  }
}
