/*
 * Builds the editor's sticker menu, which has two icon strips: built-in packs (a vector pack plus
 * one pack per folder under the assets' stickers directory) and band packs loaded through
 * BandStickerCache. Both lists are built as RxJava streams on the io scheduler and delivered on
 * the main thread, where each StickerItem is appended to its StickerSection. What fills the area
 * below the strips is chosen by an EditorModeController with six numbered modes. Sections, button
 * handlers and the modes themselves switch between these modes through replaceMode, passing the
 * selected StickerItem when a mode needs one. Every subscription goes into one
 * CompositeDisposable, which is cleared when the view is destroyed.
 */
package com.peldatia.bandpix.features.editor.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import butterknife.BindView;
import butterknife.OnClick;

import com.peldatia.bandpix.BandPixApplication;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.features.base.BaseFragment;
import com.peldatia.bandpix.features.base.TaskCallback;
import com.peldatia.bandpix.features.editor.EditorModeController;
import com.peldatia.bandpix.features.editor.EditorModeController.AbstractEditorMode;
import com.peldatia.bandpix.features.editor.EditorTypes;
import com.peldatia.bandpix.features.editor.sticker.AssetSticker;
import com.peldatia.bandpix.features.editor.sticker.BandStickerCache;
import com.peldatia.bandpix.features.editor.sticker.BandStickerInfo;
import com.peldatia.bandpix.features.editor.sticker.BandStickerProvider;
import com.peldatia.bandpix.features.editor.sticker.StickerProvider;
import com.peldatia.bandpix.features.editor.sticker.VectorStickerProvider;
import com.peldatia.bandpix.features.login.LoginActivity;
import com.peldatia.bandpix.features.view.GridPager;
import com.peldatia.bandpix.util.AnalyticsHelper;
import com.peldatia.util.DisplayUtils;
import com.peldatia.util.LogUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StickerMenuFragment extends BaseFragment {

    /**
     * Pixel sizes are computed once, when the class loads, from the application context: 37dp
     * square strip icons, 12.5dp rounded side margins between icons, and 63dp square grid
     * thumbnails.
     */
    private static final int ICON_SIZE = DisplayUtils.dpToPx(BandPixApplication.getContext(), 37);
    private static final int ICON_MARGIN = DisplayUtils.dpToPxRounded(BandPixApplication.getContext(), 12.5f);
    private static final int THUMBNAIL_SIZE = DisplayUtils.dpToPx(BandPixApplication.getContext(), 63);

    @BindView(R.id.editor_sticker_asset_scrollview)
    HorizontalScrollView mAssetScrollView;
    @BindView(R.id.editor_sticker_asset_icons)
    ViewGroup mAssetViewGroup;
    @BindView(R.id.editor_sticker_band_scrollview)
    HorizontalScrollView mBandScrollView;
    @BindView(R.id.editor_sticker_band_icons)
    ViewGroup mBandViewGroup;
    @BindView(R.id.editor_sticker_thumbnails)
    GridPager mThumbnailLayout;
    @BindView(R.id.editor_sticker_login_layout)
    ViewGroup mLoginLayout;
    @BindView(R.id.editor_sticker_loading_layout)
    ViewGroup mLoadingLayout;
    @BindView(R.id.editor_sticker_download_layout)
    ViewGroup mDownloadLayout;
    @BindView(R.id.editor_sticker_progress_layout)
    View mProgressLayout;
    @BindView(R.id.editor_sticker_error_layout)
    View mErrorLayout;
    @BindView(R.id.editor_sticker_band_button)
    View mBandButton;
    @BindView(R.id.editor_sticker_band_button_newmark)
    View mBandButtonNewMark;
    @BindView(R.id.editor_sticker_login_button)
    View mLoginButton;
    @BindView(R.id.editor_sticker_loading_circle)
    View mLoadingCircle;
    @BindView(R.id.editor_sticker_download_button)
    View mDownloadButton;
    @BindView(R.id.editor_sticker_progress_bar)
    ProgressBar mProgressBar;
    @BindView(R.id.editor_sticker_progress_cancel)
    View mCancelButton;
    @BindView(R.id.editor_sticker_retry_button)
    View mRetryButton;

    /**
     * Switches the content area between the modes registered in onViewCreated; every path that
     * changes what is shown below the strips goes through it.
     */
    private EditorModeController stateController;
    private StickerSection assetSection;
    private StickerSection bandSection;
    /**
     * Subscription of the latest band pack load. When it is null, no load is usable and the next
     * showBandSection starts one; onBandLoadError sets it back to null after a failure of the
     * silent first load.
     */
    private Disposable bandLoadDisposable;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * True from the start of a band load until its first item, its completion or its error.
     */
    private boolean bandLoading;
    /**
     * Set once a band pack has arrived; showBandSection then leaves the band section's own
     * selection in charge instead of switching modes.
     */
    private boolean bandSelecting;
    /**
     * Blocks a second login screen while one is pending; onActivityResult clears it whatever the
     * outcome.
     */
    private boolean loginRequested;
    private OnStickerClickListener listener;
    private AppPreferences userAccount;

    /**
     * Runs on the main thread for each band pack. Adding the pack may auto-select it as the first
     * item, which replaces the loading mode with thumbnail mode while the band strip is visible.
     */
    private void addBandSticker(StickerItem item) throws Exception {
        bandSelecting = true;
        bandLoading = false;
        this.bandSection.addItem(item);
    }

    /**
     * Turns each pack description into a StickerItem backed by a BandStickerProvider, in list
     * order, then completes this inner stream so flatMap can finish.
     */
    private void emitBandStickers(List<BandStickerInfo> list, ObservableEmitter<StickerItem> emitter) throws Exception {
        for (BandStickerInfo pack : list) {
            emitter.onNext(new StickerItem(new BandStickerProvider(this.getContext(), pack)));
        }
        emitter.onComplete();
    }

    /**
     * hasError decides how a failure is reported when the loading mode is not showing. True shows
     * a dialog; false, used for the silent load from onViewCreated, only clears bandLoadDisposable
     * so the next visit to the band section retries.
     */
    private void loadBandStickers(boolean hasError) {
        this.bandLoading = true;
        this.bandLoadDisposable = new BandStickerCache(this.getContext()).loadPacks().flatMap(this::toBandStickerFlow).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::addBandSticker, throwable -> {
            this.onBandLoadError(hasError, throwable);
        }, () -> {
            this.bandLoading = false;
            // A load that completes with no packs while the spinner is showing would leave it
            // spinning forever, so it moves to the band error mode instead.
            if (!this.bandSelecting && this.stateController.getCurrentMode() == 2) {
                this.stateController.replaceMode(3, null);
            }
        });
        // Tracked so that clearing in onDestroyView stops delivery to views that no longer exist.
        this.disposables.add(this.bandLoadDisposable);
    }

    private void emitAssetStickers(ObservableEmitter<StickerItem> emitter) throws Exception {
        try {
            // The vector pack is emitted first, so it becomes the first item of the asset strip
            // and its automatic selection.
            emitter.onNext(new StickerItem(new VectorStickerProvider(getContext())));

            String assets[] = getContext().getAssets().list("stickers");
            for (String folder : assets) {
                AssetSticker as = new AssetSticker(getContext(), folder);

                StickerItem item = new StickerItem(as);
                emitter.onNext(item);
            }
        } catch (IOException e) {
            LogUtil.logError(e, "Sticker", "ASSET_PACKS_LOAD_FAIL");
        }
        emitter.onComplete();
    }

    /**
     * Example: the silent first load fails while the asset strip is shown, so the mode is 0 and
     * hasError is false. bandLoadDisposable becomes null, and a later tap on the band button
     * starts a new load with hasError true. If that load fails while the spinner is up, mode 2
     * gives way to the error mode and its retry button.
     */
    private void onBandLoadError(boolean hasError, Throwable throwable) throws Exception {
        this.bandSelecting = false;
        this.bandLoading = false;
        LogUtil.logError(throwable, "Sticker", "BAND_STICKER_API_FAIL");
        if (this.stateController.getCurrentMode() == 2) {
            this.stateController.replaceMode(3, null);
        } else if (hasError) {
            new AlertDialog.Builder(this.getContext()).setMessage(R.string.band_sticker_loading_error).setPositiveButton(R.string.confirm, null).show();
        } else {
            this.bandLoadDisposable = null;
        }
    }

    /**
     * flatMap adapter that turns the pack list from the cache into a stream of single
     * StickerItems.
     */
    private ObservableSource<StickerItem> toBandStickerFlow(List<BandStickerInfo> list) throws Exception {
        return Observable.create((ObservableOnSubscribe<StickerItem>) emitter -> StickerMenuFragment.this.emitBandStickers(list, emitter));
    }

    /**
     * Each item is appended to the asset section on the main thread, and the first one becomes its
     * selection.
     */
    private void loadAssetStickers() {
        this.disposables.add(Observable.create((ObservableOnSubscribe<StickerItem>) emitter -> StickerMenuFragment.this.emitAssetStickers(emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(item -> StickerMenuFragment.this.assetSection.addItem(item)));
    }

    /**
     * Making the asset section visible lets its setVisible bring back thumbnail mode for the
     * selection it remembered.
     */
    private void showAssetSection() {
        this.mBandButton.setSelected(false);
        this.bandSection.setVisible(false);
        this.assetSection.setVisible(true);
    }

    /**
     * The checks below run in order. Without an access token, the login mode is shown. When
     * bandSelecting is set, bandSection.setVisible has already restored the thumbnails. With no
     * usable load, a new one starts behind the loading mode. A load still running keeps the
     * loading mode. Otherwise the load ended with no packs or with a reported error, so the error
     * mode is shown.
     */
    private void showBandSection() {
        // The first visit records the band button as seen in preferences, so the new-mark stays
        // hidden on later views.
        if (mBandButtonNewMark.getVisibility() == View.VISIBLE) {
            userAccount.getAccountPreferences().markSettingSeen(mBandButton, getLayoutId());
            mBandButtonNewMark.setVisibility(View.GONE);
        }

        this.mBandButton.setSelected(true);
        this.bandSection.setVisible(true);
        this.assetSection.setVisible(false);

        if (TextUtils.isEmpty(userAccount.getAccountPreferences().getAccessToken())) {
            this.stateController.replaceMode(1, null);
        } else if (this.bandSelecting) {
            return;
        } else if (this.bandLoadDisposable == null) {
            this.stateController.replaceMode(2, null);
            this.loadBandStickers(true);
        } else if (this.bandLoading) {
            this.stateController.replaceMode(2, null);
        } else {
            this.stateController.replaceMode(3, null);
        }
    }

    public void setListener(OnStickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            this.loadBandStickers(true);
            this.showBandSection();
        }
        this.loginRequested = false;
    }

    @OnClick(R.id.editor_sticker_band_button)
    public void onBandButton(View view) {
        // The button's selected flag reflects the band strip being active, so a tap toggles
        // between the two strips.
        if (view.isSelected()) {
            this.showAssetSection();
        } else {
            this.showBandSection();
        }
    }

    @OnClick(R.id.editor_sticker_login_button)
    public void onLogin(View view) {
        if (this.loginRequested) {
            return;
        }
        this.loginRequested = true;
        this.startActivityForResult(LoginActivity.createIntent(this.getContext(), false), 100);
    }

    @OnClick(R.id.editor_sticker_retry_button)
    public void onRetry(View view) {
        // Stays disabled until BandErrorState.onStart enables it again, so repeated taps don't
        // start parallel loads.
        view.setEnabled(false);
        this.loadBandStickers(true);
        this.stateController.replaceMode(2, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Later callbacks rely on these fields; setUserVisibleHint checks userAccount for null
        // because it may run before this method.
        userAccount = BandPixApplication.from(getContext()).getComponent().getLocalDataSource();
        assetSection = new StickerSection("ASSEST", this.mAssetScrollView, this.mAssetViewGroup);
        bandSection = new StickerSection("BAND", this.mBandScrollView, this.mBandViewGroup);
        this.stateController = new EditorModeController();
        // Modes: 0 thumbnails, 1 login, 2 loading, 3 band error, 4 download, 5 download progress
        this.stateController.registerMode(0, new ThumbnailState());
        this.stateController.registerMode(1, new LoginState());
        this.stateController.registerMode(2, new LoadingState());
        this.stateController.registerMode(3, new BandErrorState());
        this.stateController.registerMode(4, new DownloadState());
        this.stateController.registerMode(5, new DownloadProgressState());
        // Both lists start loading as soon as the view exists. The band load is silent (hasError
        // false), so its failure only surfaces once the user opens the band strip.
        this.loadAssetStickers();
        this.loadBandStickers(false);
        // The menu starts on the asset strip, which enters thumbnail mode once its first item
        // arrives.
        this.showAssetSection();

        if (!userAccount.getAccountPreferences().isSettingSeen(mBandButton, getLayoutId())){
            mBandButtonNewMark.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        // Disposes every tracked load, including the thumbnail loads added by StickerItem, so no
        // callback touches views after they are unbound.
        this.disposables.clear();
        super.onDestroyView();
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_editor_menu_sticker;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Returning to this page without an access token leaves the band strip, which would
        // otherwise still show the login mode.
        if (isVisibleToUser && userAccount != null) {
            if (TextUtils.isEmpty(userAccount.getAccountPreferences().getAccessToken())) {
                showAssetSection();
            }
        }
    }

    public interface OnStickerClickListener {
        void onThumbnailSelected(View thumbnail);
    }

    /**
     * One sticker pack in a strip. It wraps its StickerProvider for the tab icon, thumbnails,
     * download and state, and it owns its current thumbnail load.
     */
    private class StickerItem {
        private final StickerProvider source;
        private boolean selected;
        private Disposable loadDisposable;

        StickerItem(StickerProvider provider) {
            this.source = provider;
        }

        /**
         * Builds one thumbnail view per sticker on the io thread and stops early once the thread
         * is interrupted, so a disposed load stops creating views.
         */
        private void emitThumbnails(ObservableEmitter<View> emitter) throws Exception {
            for (int i = 0; i < this.source.size(); ++i) {
                emitter.onNext(this.source.createView(i, THUMBNAIL_SIZE, THUMBNAIL_SIZE));
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
            }
            emitter.onComplete();
        }

        /**
         * Renders the chosen sticker in the background only when a listener is set. The position
         * is the sticker's index in the provider, because setupThumbnails assigns the click
         * handlers in index order.
         */
        private void onThumbnailClick(int position, View view) {
            if (StickerMenuFragment.this.listener != null) {
                new ThumbnailRenderTask(source, position).execute();
            }
        }

        /**
         * Runs on the main thread with every view at once, since loadThumbnails collects them with
         * toList; each click handler captures its own index.
         */
        private void setupThumbnails(List<View> list) throws Exception {
            for (int i = 0; i < list.size(); ++i) {
                View view = list.get(i);
                if (view instanceof ImageView) {
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                final int position = i;
                view.setOnClickListener((View v) -> {
                    this.onThumbnailClick(position, v);
                });
            }
            mThumbnailLayout.setGridList(list);
            mThumbnailLayout.setVisibility(View.VISIBLE);
        }

        public void subscribe(TaskCallback<Void> listener) {
            this.source.setListener(listener);
        }

        public void cancel() {
            this.source.cancel();
        }

        public int getState() {
            return this.source.getState();
        }

        /**
         * A call with the current value is ignored. Deselecting disposes a thumbnail load that is
         * still running, so its late result can't replace the grid of the newly selected pack.
         */
        public void setSelected(boolean selected) {
            if (selected == this.selected) {
                return;
            }
            this.selected = selected;
            this.getView().setSelected(selected);

            if (!selected && this.loadDisposable != null) {
                this.loadDisposable.dispose();
                this.loadDisposable = null;
            }
        }

        public void loadThumbnails() {
            // The grid appears only after every thumbnail is built. The disposable is kept both
            // here, for setSelected, and in the fragment's set, for onDestroyView.
            this.loadDisposable = Observable.create((ObservableOnSubscribe<View>) emitter -> StickerItem.this.emitThumbnails(emitter)).toList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> StickerItem.this.setupThumbnails(list));
            StickerMenuFragment.this.disposables.add(this.loadDisposable);
        }

        public void download() {
            this.source.select();
        }

        public View getView() {
            return this.source.getTabView();
        }

        /**
         * Builds a full view of one sticker off the main thread, then hands it to the fragment's
         * listener on the main thread.
         */
        private class ThumbnailRenderTask extends AsyncTask<Object, Object, View> {
            private final int position;
            private final StickerProvider source;

            public ThumbnailRenderTask(StickerProvider source, int position) {
                this.source = source;
                this.position = position;
            }

            /**
             * Also logs an edit action labelled with the pack name and the index; for example,
             * index 3 of a pack named P gives P_3. Both sizes are passed as Integer.MIN_VALUE
             * instead of THUMBNAIL_SIZE.
             */
            protected View createThumbnail(Object[] params) {
                AnalyticsHelper.sendEditActionWithLabel(EditorTypes.EditorTool.STICKER.name(), source.getName() + "_" + position);
                return this.source.createView(this.position, Integer.MIN_VALUE, Integer.MIN_VALUE);
            }

            protected void deliverThumbnail(View thumbnail) {
                // The result is dropped when the view is null or the listener was cleared in the
                // meantime.
                if (thumbnail != null && StickerMenuFragment.this.listener != null) {
                    StickerMenuFragment.this.listener.onThumbnailSelected(thumbnail);
                }
            }

            @Override
            protected View doInBackground(Object[] params) {
                return this.createThumbnail(params);
            }

            @Override
            protected void onPostExecute(View view) {
                this.deliverThumbnail(view);
            }
        }
    }

    /**
     * One strip of pack icons. It remembers its selected item even while hidden, and only a
     * visible section switches the controller to thumbnail mode.
     */
    private class StickerSection {
        private final String mName;
        private final HorizontalScrollView mScrollView;
        private final ViewGroup container;
        /**
         * Synchronized set used for membership checks; ThumbnailState uses it to decide whether
         * the band button stays selected.
         */
        private Set<StickerItem> items = Collections.synchronizedSet(new HashSet<>());
        private StickerItem selectedItem;
        private boolean visible;

        public StickerSection(final String name, final HorizontalScrollView view, final ViewGroup view2) {
            this.mName = name;
            this.mScrollView = view;
            this.container = view2;
        }

        /**
         * Appends the pack icon at 37dp square with equal side margins, wires its click to
         * selectItem, and makes the first item added the selection.
         */
        public void addItem(StickerItem item) {
            this.items.add(item);
            View view = item.getView();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StickerSection.this.selectItem(item);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ICON_SIZE, ICON_SIZE);
            params.setMargins(ICON_MARGIN, 0, ICON_MARGIN, 0);
            this.container.addView(view, params);
            if (this.selectedItem == null) {
                this.selectItem(item);
            }
        }


        public boolean containsItem(StickerItem item) {
            return this.items.contains(item);
        }

        public void selectItem(StickerItem item) {
            // Reselecting the current item is ignored, so tapping its icon again doesn't restart
            // the mode.
            if (this.selectedItem == item) {
                return;
            }
            this.selectedItem = item;
            if (this.visible) {
                StickerMenuFragment.this.stateController.replaceMode(0, this.selectedItem);
            }
        }

        /**
         * Showing the section re-enters thumbnail mode for the remembered selection; a section
         * with no items yet leaves the mode as the caller set it.
         */
        public void setVisible(boolean visible) {
            this.mScrollView.setVisibility(visible ? View.VISIBLE : View.GONE);
            this.visible = visible;

            if (this.visible && this.selectedItem != null) {
                StickerMenuFragment.this.stateController.replaceMode(0, this.selectedItem);
            }
        }
    }

    /**
     * Mode 0. It routes by the provider's state: 0 goes to the download mode, 1 goes to the
     * download progress mode, and any other value loads the thumbnail grid.
     */
    private class ThumbnailState extends EditorModeController.AbstractEditorMode<StickerItem> {
        @Override public void onStart() {
            StickerItem item = this.getValue();
            if (item != null) {
                item.setSelected(true);
                StickerMenuFragment.this.mBandButton.setSelected(StickerMenuFragment.this.bandSection.containsItem(item));
                if (item.getState() == 0) {
                    this.getController().replaceMode(4, item);
                } else if (item.getState() == 1) {
                    this.getController().replaceMode(5, item);
                } else {
                    item.loadThumbnails();
                }
            }
        }

        /**
         * Hides the grid and deselects the pack, which also cancels a thumbnail load that is still
         * running.
         */
        @Override public void onStop() {
            StickerItem item = this.getValue();
            if (item != null) {
                item.setSelected(false);
            }
            StickerMenuFragment.this.mBandButton.setSelected(false);
            StickerMenuFragment.this.mThumbnailLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Mode 1: shows the login prompt with the band button highlighted.
     */
    private class LoginState extends AbstractEditorMode<Void> {
        @Override public void onStart() {
            StickerMenuFragment.this.mBandButton.setSelected(true);
            StickerMenuFragment.this.mLoginLayout.setVisibility(View.VISIBLE);
        }

        @Override public void onStop() {
            StickerMenuFragment.this.mBandButton.setSelected(false);
            StickerMenuFragment.this.mLoginLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Mode 2: shows the loading layout and spins its circle with the rotate_360 animation until
     * the mode ends.
     */
    private class LoadingState extends AbstractEditorMode<Void> {
        @Override public void onStart() {
            StickerMenuFragment.this.mBandButton.setSelected(true);
            StickerMenuFragment.this.mLoadingLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(StickerMenuFragment.this.getContext(), R.anim.rotate_360);
            StickerMenuFragment.this.mLoadingCircle.startAnimation(animation);
        }

        @Override public void onStop() {
            StickerMenuFragment.this.mBandButton.setSelected(false);
            StickerMenuFragment.this.mLoadingLayout.setVisibility(View.INVISIBLE);
            StickerMenuFragment.this.mLoadingCircle.clearAnimation();
        }
    }

    /**
     * Mode 3: shows the error layout and re-enables the retry button that onRetry disabled.
     */
    private class BandErrorState extends AbstractEditorMode<Void> {
        @Override public void onStart() {
            StickerMenuFragment.this.mBandButton.setSelected(true);
            StickerMenuFragment.this.mErrorLayout.setVisibility(View.VISIBLE);
            StickerMenuFragment.this.mRetryButton.setEnabled(true);
        }

        @Override public void onStop() {
            StickerMenuFragment.this.mBandButton.setSelected(false);
            StickerMenuFragment.this.mErrorLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Mode 4 offers a pack for download. Its button calls the provider's select and moves to the
     * progress mode with the same item.
     */
    private class DownloadState extends AbstractEditorMode<StickerItem> {
        @Override public void onStart() {
            final StickerItem item = this.getValue();
            item.setSelected(true);
            StickerMenuFragment.this.mBandButton.setSelected(true);
            StickerMenuFragment.this.mDownloadLayout.setVisibility(View.VISIBLE);
            StickerMenuFragment.this.mDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.download();
                    DownloadState.this.getController().replaceMode(5, item);
                }
            });
        }

        @Override public void onStop() {
            this.getValue().setSelected(false);
            StickerMenuFragment.this.mBandButton.setSelected(false);
            StickerMenuFragment.this.mDownloadLayout.setVisibility(View.INVISIBLE);
            StickerMenuFragment.this.mDownloadButton.setOnClickListener(null);
        }
    }

    /**
     * Mode 5 follows a download. The progress bar restarts at 0 and shows each percentage passed
     * to onProgress.
     */
    private class DownloadProgressState extends AbstractEditorMode<StickerItem> {
        @Override public void onStart() {
            final StickerItem item = this.getValue();
            item.setSelected(true);
            StickerMenuFragment.this.mBandButton.setSelected(true);
            StickerMenuFragment.this.mProgressLayout.setVisibility(View.VISIBLE);
            StickerMenuFragment.this.mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.cancel();
                    DownloadProgressState.this.getController().replaceMode(4, item);
                }
            });
            StickerMenuFragment.this.mProgressBar.setProgress(0);
            item.subscribe(new TaskCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // On success the cancel handler is dropped and the menu returns to thumbnail
                    // mode for the same pack.
                    StickerMenuFragment.this.mCancelButton.setOnClickListener(null);
                    DownloadProgressState.this.getController().replaceMode(0, DownloadProgressState.this.getValue());
                }

                @Override public void onError(Throwable t) {
                    // After a failure, the menu goes back to the download mode only once the
                    // dialog is dismissed.
                    new AlertDialog.Builder(StickerMenuFragment.this.getContext()).setMessage(R.string.band_sticker_download_error).setPositiveButton(R.string.confirm, null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            DownloadProgressState.this.getController().replaceMode(4, item);
                        }
                    }).show();
                }

                @Override public void onProgress(int percent) {
                    StickerMenuFragment.this.mProgressBar.setProgress(percent);
                }
            });
        }

        /**
         * Passing null replaces the callback that onStart registered on the provider.
         */
        @Override public void onStop() {
            this.getValue().setSelected(false);
            StickerMenuFragment.this.mBandButton.setSelected(false);
            StickerMenuFragment.this.mProgressLayout.setVisibility(View.INVISIBLE);
            this.getValue().subscribe(null);
        }
    }
}
