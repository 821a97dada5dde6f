/*
 * Supplies stickers from a downloadable zip pack that is cached under the app's cache directory
 * and keyed by the pack number. The constructor infers the state from whether pack.zip exists.
 * select() then starts a download, replays the last progress, or reports success through the
 * listener. Once the pack is present, the zip's numbered PNG entries are listed and sorted lazily,
 * and Glide fills each sticker view from a zip entry model. Tab icons are fetched on an io thread
 * and swapped in on the main thread, while state, progress and the download handle are shared
 * between the callbacks and the public methods.
 */
package com.peldatia.bandpix.features.editor.sticker;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.peldatia.bandpix.R;
import com.peldatia.util.IoUtil;
import com.peldatia.util.LogUtil;
import com.peldatia.util.Size;
import com.peldatia.util.image.ZipModelLoader.ZipEntryModel;
import com.peldatia.bandpix.data.remote.BandStaticService;
import com.peldatia.bandpix.features.base.ResultFuture;
import com.peldatia.bandpix.features.base.TaskCallback;
import com.peldatia.bandpix.features.editor.view.layer.LayoutImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BandStickerProvider implements StickerProvider {
    private final Context mContext;
    private final BandStickerInfo info;
    /**
     * Path of the downloaded pack. Its existence alone marks the pack as downloaded, so it only
     * ever receives a fully written file by renaming.
     */
    private File packFile;
    private File onIcon;
    private File offIcon;

    /**
     * One entry per sticker file, allocated when the file list is built and filled with each
     * image's intrinsic size the first time it loads, so later views for the same position can
     * reserve that size before the image arrives.
     */
    private Size[] stickerSizes;
    private TaskCallback<Void> listener;
    // 0: not downloaded, 1: downloading, 2: downloaded
    private int state;
    /**
     * Last percentage reported by the download, kept so select() can replay it while a download is
     * running; set to 100 when the pack already exists.
     */
    private int progress;
    private View tabView;
    /**
     * Sorted zip entry names, built once on first use; null until the pack has been read
     * successfully.
     */
    private List<String> stickerFiles;
    /**
     * Handle of the running pack download, cleared when it finishes or fails so cancel() only acts
     * on a live task.
     */
    private Disposable downloadTask;

    public BandStickerProvider(final Context context, BandStickerInfo info) {
        mContext = context;
        this.info = info;

        packFile = new File(context.getCacheDir(), "band_stickers/" + info.packNo + "/pack.zip");
        offIcon = new File(context.getCacheDir(), "band_stickers/" + info.packNo + "/off.png");
        onIcon = new File(context.getCacheDir(), "band_stickers/" + info.packNo + "/on.png");
        // State codes follow the field's legend, so a pack left by an earlier run counts as
        // downloaded without any network check.
        state = packFile.exists() ? 2 : 0;
        if (state == 2) {
            progress = 100;
        }
    }

    @Override
    public void setListener(TaskCallback<Void> listener) {
        this.listener = listener;
    }

    @Override
    public void cancel() {
        if (downloadTask != null && !downloadTask.isDisposed()) {
            downloadTask.dispose();
            // startPackDownload deleted the old pack before downloading, so a cancel mid-download
            // normally lands back at 0 rather than 2.
            state = packFile.exists() ? 2 : 0;
        }
    }

    @Override
    public String getName() {
        return info.name;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public View createView(int position, final int index, final int stateMask) {
        ZipEntryModel model = new ZipEntryModel();
        // Calling loadStickerFiles first also allocates stickerSizes, which the next lines index
        // by the same position.
        model.name = loadStickerFiles().get(position);
        model.zipPath = packFile.getAbsolutePath();
        final LayoutImageView view = new LayoutImageView(mContext);
        Size size = stickerSizes[position];
        // No size is known yet for this position, so the view reserves the square
        // editor_sticker_size dimension instead.
        if (size == null) {
            int defaultSize = mContext.getResources().getDimensionPixelSize(R.dimen.editor_sticker_size);
            size = new Size(defaultSize, defaultSize);
        }
        view.setMinimumWidth(size.getWidth());
        view.setMinimumHeight(size.getHeight());
        // Posts the Glide request onto the main thread rather than starting it inline, and the
        // view is returned before the image has loaded.
        Observable.just(model)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(modelItem -> loadSticker(index, stateMask, position, view, modelItem));
        return view;
    }

    /**
     * Loads one zip entry into the view, passing the index and stateMask arguments through as
     * Glide's override width and height. The listener only records sizes and logs failures;
     * returning false from both callbacks lets Glide go on to set the image or run its error
     * handling as usual.
     */
    private void loadSticker(int index, int stateMask, int imageIndex, LayoutImageView view, ZipEntryModel modelItem) throws Exception {
        Glide.with(mContext)
                .load(modelItem)
                .override(index, stateMask)
                .listener(new RequestListener<ZipEntryModel, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, ZipEntryModel model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Only the first successful load for a position sets the size, so later
                        // loads do not overwrite it.
                        if (stickerSizes[imageIndex] == null) {
                            stickerSizes[imageIndex] = new Size(resource.getIntrinsicWidth(), resource.getIntrinsicHeight());
                        }
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, ZipEntryModel model, Target<GlideDrawable> target, boolean isFirstResource) {
                        LogUtil.logError(e, "BandSticker", "STICKER_LOAD_FAIL: " + model);
                        return false;
                    }
                })
                .into(view);
    }

    @Override
    public int size() {
        // Opens the zip on the first call; if the pack cannot be read this returns 0.
        return loadStickerFiles().size();
    }

    @Override
    public void select() {
        // With state 0 a fresh download starts, with 1 the listener just hears the latest
        // progress, and with 2 it is told at once that the pack is ready.
        switch (state) {
            case 0:
                startPackDownload();
                break;
            case 1:
                if (listener != null) {
                    listener.onProgress(progress);
                }
                break;
            case 2:
                if (listener != null) {
                    listener.onSuccess(null);
                }
        }
    }

    @Override
    public View getTabView() {
        // Built once; the default selector icon shows until the pack's own on/off icons are ready.
        if (tabView == null) {
            ImageView view = new ImageView(mContext);
            view.setImageResource(R.drawable.selector_ico_sticker_default);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            tabView = view;

            // The icon downloads block, so they run on an io thread, and the drawable is only
            // swapped on the main thread. On failure the error is logged and the default icon
            // stays.
            Completable.fromAction(() -> prepareIcons())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> setStateIcon(view), e -> onIconError(e));
        }
        return tabView;
    }

    private void startPackDownload() {
        // Marks the download as running before any callback can fire, so a second select() reports
        // progress instead of starting another download.
        state = 1;
        packFile.delete();
        packFile.getParentFile().mkdirs();
        if (listener != null) {
            listener.onProgress(0);
        }
        // The download is written to a .tmp file beside the pack and only renamed on success, so
        // an interrupted download never leaves a pack.zip that the constructor would take as
        // complete.
        File tmpFile = new File(packFile.getAbsolutePath() + ".tmp");
        downloadTask = BandStaticService.download(BandStaticService.create().downloadPack(info.packNo), tmpFile,
                new TaskCallback<File>() {
                    @Override
                    public void onSuccess(File file) {
                        packFile.delete();
                        tmpFile.renameTo(packFile);
                        state = 2;
                        downloadTask = null;
                        if (listener != null) {
                            listener.onSuccess(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtil.logError(e, "BandSticker", "BAND_STICKER_DOWNLOAD_FAIL:" + info);
                        tmpFile.delete();
                        state = 0;
                        downloadTask = null;
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        // Repeated percentages are dropped, so listeners see each value once; for
                        // example, 40, 40, 41 reaches them as 40 then 41.
                        if (progress == BandStickerProvider.this.progress) {
                            return;
                        }
                        BandStickerProvider.this.progress = progress;
                        if (listener != null) {
                            listener.onProgress(progress);
                        }
                    }
                });
    }

    private void prepareIcons() throws Exception {
        downloadIcons();
    }

    /**
     * Fetches each missing tab icon in turn and waits on it, so it must run off the main thread.
     * Each icon goes to a .tmp file and is renamed only after the future reports success. A
     * failure surfaces as ExecutionException from result.get(), which skips the rename and any
     * icon still to fetch. An interrupt restores the thread's flag and returns early.
     */
    public void downloadIcons() throws ExecutionException {
        if (!onIcon.exists()) {
            onIcon.getParentFile().mkdirs();
            ResultFuture<File> result = new ResultFuture<>();
            File file = new File(onIcon.getAbsolutePath() + ".tmp");
            BandStaticService.download(BandStaticService.create().downloadTabOn(info.packNo), file,
                    new TaskCallback<File>() {
                        @Override
                        public void onSuccess(File f) {
                            result.set(f);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            result.setException(throwable);
                        }

                        @Override
                        public void onProgress(int progress) {

                        }
                    });
            try {
                // Blocks until the download callback sets either a result or an exception.
                result.get();
                file.renameTo(onIcon);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        // Checked separately, so a run that already has the on icon only downloads the off icon.
        if (!offIcon.exists()) {
            offIcon.getParentFile().mkdirs();
            ResultFuture<File> result = new ResultFuture<>();
            File file = new File(offIcon.getAbsolutePath() + ".tmp");
            BandStaticService.download(BandStaticService.create().downloadTabOff(info.packNo), file,
                    new TaskCallback<File>() {
                        @Override
                        public void onSuccess(File f) {
                            result.set(f);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            result.setException(throwable);

                        }

                        @Override
                        public void onProgress(int progress) {

                        }
                    });
            try {
                result.get();
                file.renameTo(offIcon);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Reads the zip's entry names once and caches them. An IOException returns an empty list
     * without caching, so the next call tries the zip again.
     */
    private List<String> loadStickerFiles() {
        if (stickerFiles == null) {
            List<String> result = new ArrayList<>();
            // Only root entries named by digits plus .png count. Sorting is by number, so 2.png
            // comes before 10.png.
            Pattern p = Pattern.compile("^\\d+\\.png$");
            ZipFile zipFile = null;
            try {
                zipFile = new ZipFile(packFile);
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    String name = entries.nextElement().getName();
                    if (p.matcher(name).matches()) {
                        result.add(name);
                    }
                }
                // Each name is split at the dot and its leading number compared, so "10.png"
                // yields 10.
                Collections.sort(result, (a, b) -> Integer.compare(Integer.parseInt(a.split("\\.")[0]),
                        Integer.parseInt(b.split("\\.")[0])));
                stickerFiles = result;
                stickerSizes = new Size[stickerFiles.size()];
            } catch (IOException e) {
                e.printStackTrace();
                return Collections.emptyList();
            } finally {
                IoUtil.closeQuietly(zipFile);
            }
        }
        return stickerFiles;
    }

    private void onIconError(Throwable e) throws Exception {
        LogUtil.logError(e, "BandSticker", "BAND_STICKER_ICON_DOWNLOAD_FAIL:" + info);
    }

    /**
     * The unselected state maps to the off icon and the selected state to the on icon, both
     * decoded directly from the cached files.
     */
    private void setStateIcon(final ImageView view) throws Exception {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{-android.R.attr.state_selected}, BitmapDrawable.createFromPath(offIcon.getPath()));
        drawable.addState(new int[]{android.R.attr.state_selected}, BitmapDrawable.createFromPath(onIcon.getPath()));
        view.setImageDrawable(drawable);
    }
}
