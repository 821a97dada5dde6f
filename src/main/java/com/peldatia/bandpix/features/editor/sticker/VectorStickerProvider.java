/*
 * Supplies a built-in set of letter stickers that needs no download, so it reports itself ready at
 * once. Each sticker is an outlined text view showing one letter. The tab view is a selector
 * between two bundled shape icons, created once and reused.
 */
package com.peldatia.bandpix.features.editor.sticker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.TaskCallback;
import com.peldatia.bandpix.features.editor.view.layer.OutlineTextView;
import com.peldatia.util.DisplayUtils;

public class VectorStickerProvider implements StickerProvider {
    /**
     * Cached tab view, built on the first getTabView() call.
     */
    protected View stickerView;
    /**
     * Twenty-five letters, A through Y; size() returns this length and createView indexes it by
     * position.
     */
    private static final String[] letters = new String[]{
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y"
    };

    private final Context mContext;
    private final int padding;

    public VectorStickerProvider(Context context) {
        mContext = context;
        // Six dp of padding, converted to pixels once for the screen density and applied on all
        // four sides of each sticker.
        padding = DisplayUtils.dpToPx(context, 6);
    }

    @Override
    public void setListener(TaskCallback<Void> listener) {
        // With nothing to fetch, the listener is told of success as soon as it is set.
        if (listener != null) {
            listener.onSuccess(null);
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public String getName() {
        return "vector";
    }

    // Vector stickers are bundled, so they always count as downloaded.
    @Override
    public int getState() {
        return 2;
    }

    @Override
    public View createView(int position, final int index, final int stateMask) {
        // Position must be below 25; index and stateMask are not used here.
        OutlineTextView button = new OutlineTextView(mContext, letters[position]);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    @Override
    public int size() {
        return letters.length;
    }

    @Override
    public void select() {
    }

    @Override
    public View getTabView() {
        if (stickerView == null) {
            Drawable offIcon = mContext.getResources().getDrawable(R.drawable.img_sticker_shape_off);
            Drawable onIcon = mContext.getResources().getDrawable(R.drawable.img_sticker_shape_on);

            ImageView view = new ImageView(mContext);

            StateListDrawable drawable = new StateListDrawable();
            // A negative attribute matches when the view is not selected, so the off icon shows
            // while unselected and the on icon while selected.
            drawable.addState(new int[]{-android.R.attr.state_selected}, offIcon);
            drawable.addState(new int[]{android.R.attr.state_selected}, onIcon);
            view.setImageDrawable(drawable);
            stickerView = view;
        }
        return stickerView;
    }
}
