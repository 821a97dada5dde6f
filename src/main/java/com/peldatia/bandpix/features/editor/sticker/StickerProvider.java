/*
 * Common contract for sticker tab sources: a name, a download state, a sticker count, per-sticker
 * and tab views, and select, cancel and a progress listener.
 */
package com.peldatia.bandpix.features.editor.sticker;

import android.view.View;

import com.peldatia.bandpix.features.base.TaskCallback;

public interface StickerProvider {
    void setListener(TaskCallback<Void> listener);

    void cancel();

    String getName();

    int getState();

    View createView(int position, int index, int stateMask);

    int size();

    void select();

    View getTabView();
}
