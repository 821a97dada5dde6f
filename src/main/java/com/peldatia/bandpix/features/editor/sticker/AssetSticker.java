/*
 * Serves one sticker pack bundled in the app's assets under stickers/<pack>. The constructor lists
 * the pack's image files in sorted order. createView builds an image view for a given index and
 * loads it with Glide, and getTabView builds the pack's tab icon. Each loaded image records its
 * intrinsic size in a per-index array, which later views use as their minimum size. setListener
 * reports success immediately.
 */
package com.peldatia.bandpix.features.editor.sticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.TaskCallback;
import com.peldatia.bandpix.features.editor.view.layer.LayoutImageView;
import com.peldatia.util.LogUtil;
import com.peldatia.util.Size;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AssetSticker implements StickerProvider {
    private final Context mContext;
    private final String mName;
    private final List<Uri> uris;
    private final String packName;
    /**
     * Parallel to uris; each slot stays null until the first image load for that index finishes.
     */
    private final Size[] sizes;
    protected View stickerView;

    public AssetSticker(Context context, String packName) {
        this.mContext = context;
        mName = "asset_" + packName;
        this.packName = packName;

        uris = new ArrayList<>();
        try {
            String[] files = mContext.getAssets().list("stickers/" + this.packName);
            // Sorting fixes the index order. For a.png, b.png, icon_off.png and icon_on.png, the
            // stickers are a.png at index 0 and b.png at index 1.
            Arrays.sort(files);
            // icon files are tab icons, not stickers
            for (String fname : files) {
                if (!fname.startsWith("icon")) {
                    uris.add(Uri.parse("file:///android_asset/stickers/" + this.packName + "/" + fname));
                }
            }
        } catch (IOException e) {
            // When listing fails the pack has no stickers: uris stays empty and sizes gets length
            // zero.
            LogUtil.logError(e, "AssetSticker", "ASSET_PACKS_LOAD_FAIL:" + "file:///android_asset/stickers/" + this.packName);
        }

        sizes = new Size[uris.size()];
    }

    /**
     * Reports success synchronously on the calling thread; a null listener is ignored.
     */
    @Override
    public void setListener(final TaskCallback<Void> listener) {
        if (listener != null) {
            listener.onSuccess(null);
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int getState() {
        return 2;
    }

    @Override
    public View createView(int index, int width, int height) {
        // index must be in the range 0 to size() - 1, or the list throws
        // IndexOutOfBoundsException.
        Uri uri = uris.get(index);
        LayoutImageView view = new LayoutImageView(mContext);

        Size size = sizes[index];
        // Before the first load of this sticker there is no measured size, so the square
        // editor_sticker_size dimension is used. Once an image reports, say, 300 by 200, later
        // views start at that minimum.
        if (size == null) {
            int default_sticker_size = mContext.getResources().getDimensionPixelSize(R.dimen.editor_sticker_size);
            size = new Size(default_sticker_size, default_sticker_size);
        }
        view.setMinimumWidth(size.getWidth());
        view.setMinimumHeight(size.getHeight());

        // The load is posted to the main thread, where Glide must attach to the view, so this view
        // is returned before the request starts.
        Completable.fromAction(() -> loadImage(uri, width, height, index, view))
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe();

        return view;
    }

    private void loadImage(Uri uri, int width, int height,
                           int index, LayoutImageView view) throws Exception {
        // Requests the image at the caller's width and height and loads it into the view; the
        // intrinsic size recorded below comes from this loaded drawable.
        Glide.with(mContext)
            .load(uri)
            .override(width, height)
            .listener(new RequestListener<Uri, GlideDrawable>() {
                @Override
                public boolean onResourceReady(GlideDrawable resource, Uri model,
                                 Target<GlideDrawable> target,
                                 boolean isFromMemoryCache, boolean isFirstResource) {
                    // remember the real size for later views of the same sticker
                    if (sizes[index] == null) {
                        // Only the first result for each index is stored, so later loads do not
                        // overwrite it.
                        sizes[index] = new Size(resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                    }
                    // Returning false lets Glide still set the drawable on the view.
                    return false;
                }

                @Override
                public boolean onException(Exception e, Uri model, Target<GlideDrawable> target,
                                 boolean isFirstResource) {
                    LogUtil.logError(e, "AssetSticker", "STICKER_LOAD_FAIL: " + model);
                    // Returning false leaves failure handling to Glide's target after the error is
                    // logged.
                    return false;
                }
            })
            .into(view);
    }

    @Override
    public int size() {
        return uris.size();
    }

    @Override
    public void select() {

    }

    @Override
    public View getTabView() {
        // Built once and cached, so every call returns the same view.
        if (stickerView == null) {
            Drawable offIcon = loadIconDrawable(Uri.parse("file:///android_asset/stickers/" + packName + "/icon_off.png"));
            Drawable onIcon = loadIconDrawable(Uri.parse("file:///android_asset/stickers/" + packName + "/icon_on.png"));

            ImageView img = new ImageView(mContext);
            StateListDrawable d = new StateListDrawable();
            // The negative state entry matches when the tab is not selected and shows icon_off;
            // the selected state shows icon_on. These are the icon files that the constructor
            // leaves out of the sticker list.
            d.addState(new int[]{-android.R.attr.state_selected}, offIcon);
            d.addState(new int[]{android.R.attr.state_selected}, onIcon);
            img.setImageDrawable(d);
            stickerView = img;
        }

        return stickerView;
    }

    private Drawable loadIconDrawable(Uri iconFile) {
        InputStream is = null;
        Drawable d;
        try {
            try {
                // AssetManager takes a path relative to the assets root, so the file URI prefix is
                // cut off, leaving stickers/<pack>/icon_on.png.
                String fileName = iconFile.toString().substring("file:///android_asset/".length());
                is = mContext.getAssets().open(fileName);
                d = BitmapDrawable.createFromStream(is, iconFile.toString());
            } catch (IOException e) {
                LogUtil.logError(e, "AssetSticker", "ICON_INIT_FAIL");
                // A missing icon leaves a transparent placeholder instead of failing the tab.
                d = new ColorDrawable(Color.TRANSPARENT);
            }

            return d;
        } finally {
            // Runs whether or not opening succeeded, so an opened stream is closed on every path.
            com.nhncorp.nelo2.android.util.IOUtils.closeQuietly(is);
        }
    }
}
