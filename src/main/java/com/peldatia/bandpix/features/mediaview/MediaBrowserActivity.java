/*
 * A full-screen, swipeable viewer for the device's photos, GIFs and videos, with delete, share,
 * edit and upload-to-band actions. The list of media comes either from a static list handed over
 * by createIntent or from a synchronous album load that places the start media at the front if it
 * is missing. A ViewPager shows one MediaViewFragment per item, and currentItem and currentMedia
 * track the selected page for every toolbar and menu action. A media-store observer only flags a
 * reload, which onStart performs asynchronously. Shared-element transitions animate entry and
 * exit, and on exit they remap to the page being viewed.
 */
package com.peldatia.bandpix.features.mediaview;

import android.annotation.TargetApi;
import android.app.SharedElementCallback;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.model.Media;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.features.base.BaseActivity;
import com.peldatia.bandpix.features.bandlist.BandPickActivity;
import com.peldatia.bandpix.features.base.BackNavigationToolBar;
import com.peldatia.bandpix.features.editor.EditorActivity;
import com.peldatia.bandpix.features.login.LoginActivity;
import com.peldatia.bandpix.features.mediapicker.AlbumItem;
import com.peldatia.bandpix.features.mediapicker.MediaPickerActivity;
import com.peldatia.bandpix.features.share.ShareFragment;
import com.peldatia.bandpix.features.view.BugCatchViewPager;
import com.peldatia.bandpix.features.view.FragmentSwitcher;
import com.peldatia.bandpix.service.TaskService;
import com.peldatia.bandpix.service.upload.UploadTaskFactory;
import com.peldatia.bandpix.util.AnimationHelper;
import com.peldatia.bandpix.util.FragmentArrayPagerAdapter;
import com.peldatia.util.MediaSaver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import io.reactivex.disposables.Disposable;
import timber.log.Timber;

/**
 * Acts as the listener for the toolbar back button, for image taps, for the bottom menu and for
 * both view callbacks from its fragments, so all user actions end up in this one activity.
 */
public class MediaBrowserActivity extends BaseActivity implements BackNavigationToolBar.BackListener,
        ImageGifFragment.OnImageClickListener, MediaBrowserMenuFragment.PhotoBrowserMenuListener,
        MediaViewFragment.MenuView, MediaViewFragment.PagerView {

    /**
     * Set by every createIntent call: a list when the album and position variant is used, null
     * otherwise. onCreate reads it to choose how to initialise, so whichever createIntent ran last
     * decides.
     */
    public static ArrayList<Media> sharedMediaList;
    @Inject
    AppPreferences appPreferences;
    @BindView(R.id.photo_pager)
    BugCatchViewPager mViewPager;
    @BindView(R.id.parent_layout)
    RelativeLayout mRelativeLayout;
    @BindView(R.id.imgv_photo_browser_no_item)
    RelativeLayout mLayoutNoItem;
    @BindView(R.id.photo_browser_menu_layer)
    FragmentSwitcher mMenubar;
    @BindView(R.id.toolbar)
    BackNavigationToolBar mEditorToolbar;
    private MediaPagerAdapter pagerAdapter;
    private Disposable loadDisposable;
    /**
     * 15 minutes, which is 900,000 ms. Videos longer than this are refused by openEditor.
     */
    private static final long MAX_EDIT_DURATION_MS = TimeUnit.MINUTES.toMillis(15L);
    private static final int REQ_LOGIN = 100;
    private static final int REQ_LOGIN_FROM_UPLOAD = 101;
    /**
     * Set in finishAfterTransition. The shared-element callback and the transition listener read
     * it to tell the exit transition from the enter transition.
     */
    private boolean exiting = false;
    private AlbumItem currentAlbum;
    private Media initialMedia;
    private Media currentMedia;
    private int currentItem;
    private ArrayList<Media> mediaList;
    private MediaStoreObserver mediaStoreObserver;
    private Handler handler;
    private MediaBrowserMenuFragment menuFragment = new MediaBrowserMenuFragment();
    /**
     * An id of -1 means the button was never added. The album button is added only when
     * showPickerIcon is true, so its id can stay -1.
     */
    private int albumButtonId = -1;
    private int deleteButtonId = -1;
    private int shareButtonId = -1;
    private boolean showPickerIcon = false;

    private PopupWindow bandPopup;
    private boolean scheduleTransition = false;

    /**
     * Guards against starting the editor twice before this activity resumes again. onResume clears
     * it.
     */
    private boolean editLaunched;
    /**
     * Set by the media-store observer and consumed in onStart, so changes are reloaded once rather
     * than on every notification.
     */
    private boolean reloadOnStart;

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Starts at the pager's initial item, so the first real selection is compared against the
         * right old position.
         */
        private int currentPosition = 0;

        PageChangeListener(int startPos) {
            currentPosition = startPos;
        }

        @Override
        public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Runs only on a real page change. The previous fragment is found by the old position,
            // clamped to the list as the pager clamps its own (deleting the last page shrinks the
            // list under it), then selectMedia moves currentItem and currentMedia, then the new
            // page is shown.
            if (currentPosition != pos) {
                MediaViewFragment prevFragment = getFragmentAt(Math.min(currentPosition, pagerAdapter.getCount() - 1));
                if (prevFragment.isResumed()) {
                    prevFragment.onHidden();
                }

                selectMedia(pos);

                MediaViewFragment currentFragment = getFragmentAt(pos);
                if (currentFragment.isResumed()) {
                    currentFragment.onShown();
                }

                currentPosition = pos;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Only the start of a user drag reaches onPageScrolling. Settling and idle states are
            // only logged.
            Timber.e("onPageScrollStateChanged, %d", state);
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                onPageScrolling();
            }
        }
    }

    /**
     * Does not reload by itself. It only marks the list as stale, and loadMedias runs on the next
     * onStart.
     */
    class MediaStoreObserver extends ContentObserver {

        public MediaStoreObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Forwards to the two-argument form with a null uri, so both callback forms share the
            // same handling.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Changes that this observer caused itself are ignored.
            if (!selfChange) {
                reloadOnStart = true;
            }
        }
    }

    /**
     * Passes the caller's list, so onCreate takes the shared-list path and the start index is used
     * as given.
     */
    public static Intent createIntent(Context context, AlbumItem album, Media startMedia, int startPos, ArrayList<Media> mediaList) {
        return createIntent(context, false, album, startMedia, startPos, mediaList, true);
    }

    public static Intent createIntent(Context context,
                                      boolean addAlbumIcon,
                                      Media media,
                                      boolean scheduleTransition) {
        AlbumItem album = new AlbumItem(context.getString(R.string.all_photos));

        // Passes a null list, so sharedMediaList is cleared and the new activity loads the "all
        // photos" album itself.
        return createIntent(context, addAlbumIcon, album, media, 0, null, scheduleTransition);
    }

    private static Intent createIntent(Context context,
                                       boolean addAlbumIcon,
                                       AlbumItem album,
                                       Media startMedia, int startPos, ArrayList<Media> mediaList,
                                       boolean scheduleTransition) {
        Intent intent = new Intent(context, MediaBrowserActivity.class);
        intent.putExtra("add_picker_icon", addAlbumIcon);
        intent.putExtra("schedule_transition", scheduleTransition);
        intent.putExtra("album", album);
        intent.putExtra("media", startMedia);
        intent.putExtra("media_pos", startPos);

        // Handed over through a static field rather than through the intent extras.
        sharedMediaList = mediaList;
        return intent;
    }

    public static Intent createIntent(Context context, Media media) {
        AlbumItem allPhotos = new AlbumItem(context.getString(R.string.all_photos));

        // Same as the variant above, with the picker icon and the scheduled transition always
        // turned on.
        return createIntent(context, true, allPhotos, media, 0, null, true);
    }

    private void startBandPick(boolean isWrite) {
        Intent intent = BandPickActivity.createIntent(this, isWrite);
        // Every band pick uses REQ_LOGIN_FROM_UPLOAD, and onActivityResult tells the outcomes
        // apart by result code. isWrite is true for the band and album rows and false for "select
        // once".
        startActivityForResult(intent, REQ_LOGIN_FROM_UPLOAD);
    }

    private void onSelectBandClicked(View view) {
        startBandPick(true);
    }

    private void showBandPopup(View view) {
        bandPopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    private void onSelectAlbumClicked(View view) {
        startBandPick(true);
    }

    private void onSelectAlbumOnceClicked(View view) {
        startBandPick(false);
    }

    private void onSaveToBandClicked(View view) {
        File file = new File(currentMedia.getPath());
        // 1024 * 1024 * 10 is 10,485,760 bytes. A GIF above that size gets the toast and is not
        // uploaded, while other media types skip this size check.
        if (currentMedia.isGif() && file.length() > (1024 * 1024 * 10)) {
            Toast.makeText(getApplicationContext(), getString(R.string.share_duration_over_movie), Toast.LENGTH_SHORT).show();
            return;
        }

        // Uploads to the band and album keys stored in the account preferences, meaning the ones
        // shown in the popup.
        uploadToBand(appPreferences.getAccountPreferences().getBandKey(),
                appPreferences.getAccountPreferences().getAlbumKey());

    }

    private void uploadToBand(String key, String albumKey) {
        // The upload runs as a task in TaskService, and this method does not wait for it to
        // finish. The popup closes only if it is still showing.
        startService(
                TaskService.createIntent(this, UploadTaskFactory.createUploadTask(key, albumKey, currentMedia)));
        if (isMenuVisible()) {
            bandPopup.dismiss();
        }
    }

    private MediaViewFragment getFragmentAt(int position) {
        // Fetches the page's fragment through the adapter. The cast means every page the adapter
        // creates must be a MediaViewFragment.
        return (MediaViewFragment) pagerAdapter.instantiateItem(mViewPager, position);
    }

    private void setToolbarItemsVisibility(int visibility) {
        if (albumButtonId != -1) {
            mEditorToolbar.setChildVisibility(albumButtonId, visibility);
        }

        if (deleteButtonId != -1) {
            mEditorToolbar.setChildVisibility(deleteButtonId, visibility);
        }

        if (shareButtonId != -1) {
            mEditorToolbar.setChildVisibility(shareButtonId, visibility);
        }
    }

    private void selectMedia(int pos) {
        currentItem = pos;
        // Keeps currentItem and currentMedia in step. A position outside mediaList throws from
        // ArrayList.get.
        currentMedia = mediaList.get(currentItem);
    }

    private void initFromIntent(Intent intent) {
        currentAlbum = intent.getParcelableExtra("album");

        initialMedia = intent.getParcelableExtra("media");
        currentMedia = initialMedia;

        // A synchronous load on the calling thread, unlike the callback variant used by
        // loadMedias.
        mediaList = MediaSaver.loadMedias(this, currentAlbum.getId(), false);

        int startIndex = mediaList.indexOf(currentMedia);
        // If the start media is not in the album, it is put first. For example, a 10-item album
        // without it becomes 11 items, with the start media at index 0.
        if (startIndex == -1) {
            mediaList.add(0, currentMedia);
            startIndex = 0;
        }

        currentItem = startIndex;
    }

    private void initFromSharedList(Intent intent) {
        currentAlbum = intent.getParcelableExtra("album");
        // Copied, so removing items on delete changes only this activity's list and not the shared
        // one.
        mediaList = new ArrayList<>(sharedMediaList);
        // The position comes from the intent and is not checked against mediaList or against the
        // "media" extra.
        currentItem = intent.getIntExtra("media_pos", 0);

        initialMedia = intent.getParcelableExtra("media");
        currentMedia = initialMedia;
    }

    private void setupPager() {
        // scheduleTransition and initialMedia must already be set, so readIntentFlags and the init
        // step have to run before this.
        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager(), mediaList, initialMedia, scheduleTransition);

        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(currentItem);
        // The listener is added after setCurrentItem, so the initial positioning does not trigger
        // onPageSelected.
        mViewPager.addOnPageChangeListener(new PageChangeListener(currentItem));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupSharedElementCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // Holds the enter transition until startPostponedEnterTransition is called for this
        // activity.
        postponeEnterTransition();

        setEnterSharedElementCallback(new SharedElementCallback() {

            private void replaceSharedElement(List<String> names, Map<String, View> sharedElements) {
                MediaViewFragment currentFragment = getCurrentFragment();

                View newElement = currentFragment == null ? null : currentFragment.getThumbnailView();
                // With no thumbnail view, the mapping the caller supplied is kept.
                if (newElement != null) {
                    names.clear();
                    names.add(newElement.getTransitionName());

                    sharedElements.clear();
                    sharedElements.put(newElement.getTransitionName(), newElement);
                }
            }

            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                Timber.e("onMapSharedElements, names : %s, sharedElements : %s", names, sharedElements);

                // Remapped only on exit and only after paging away from the start media. The
                // return animation then targets the viewed item's thumbnail, and
                // finishAfterTransition reports both media in the result.
                if (exiting) {
                    if (!initialMedia.equals(currentMedia)) {
                        replaceSharedElement(names, sharedElements);
                    }
                }
            }
        });
    }

    private void readIntentFlags() {
        showPickerIcon = getIntent().getBooleanExtra("add_picker_icon", false);
        scheduleTransition = getIntent().getBooleanExtra("schedule_transition", false);
    }

    private void loadMedias() {
        Timber.e("need to loadMedias !!!!");
        // Cancels a load still in flight, so an older result cannot overwrite a newer one.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }

        loadDisposable = MediaSaver.loadMedias(this, currentAlbum.getId(), false, new MediaSaver.LoadCallback() {

            @Override
            public void onLoaded(ArrayList<Media> loaded) {
                mediaList = loaded;
                loadDisposable = null;

                // The adapter gets the fresh list before the pager position is touched.
                pagerAdapter.setMediaList(mediaList);
                if (mediaList.isEmpty()) {
                    setToolbarItemsVisibility(View.GONE);
                    // The argument is hasItems, so false here shows the "no item" layout and hides
                    // the menu.
                    setEmptyState(false);
                } else {
                    // The current media is kept if it survived the reload. Otherwise selection
                    // falls back to the page the pager now shows.
                    int pos = mediaList.indexOf(currentMedia);

                    setEmptyState(true);
                    setToolbarItemsVisibility(View.VISIBLE);
                    if (pos >= 0) {
                        mViewPager.setCurrentItem(pos);
                        selectMedia(pos);
                    } else {
                        selectMedia(mViewPager.getCurrentItem());
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                // Only logs. mediaList and the pager keep their old contents.
                Timber.d(error, "Fail to load medias");
            }
        });
    }

    private void registerMediaObserver() {
        // Created on the thread running onCreate, so the observer's callbacks arrive through that
        // thread's looper.
        handler = new Handler();
        mediaStoreObserver = new MediaStoreObserver(handler);

        // Watches the external images URI and its descendants, with notifyForDescendants set to
        // true.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaStoreObserver);
    }

    private void setupMenuBar() {
        mMenubar.setAdapter(new FragmentArrayPagerAdapter(getSupportFragmentManager(), menuFragment));
    }

    private void setupToolbar() {
        setupToolbarButtons();
        setupMenuBar();
    }

    private void onPageScrolling() {
        MediaViewFragment currentFragment = getCurrentFragment();

        // currentItem still points at the page being dragged away from, because selectMedia runs
        // only in onPageSelected. Video playback on that page is ended.
        if (currentFragment instanceof VideoFragment) {
            ((VideoFragment) currentFragment).onPlaybackEnded();
        }
    }

    private MediaViewFragment getCurrentFragment() {
        return getFragmentAt(currentItem);
    }

    private void setupToolbarButtons() {
        mEditorToolbar.setBackListener(this);

        if (showPickerIcon) {
            addAlbumButton();
        }

        addDeleteButton();
        addShareButton();
    }

    private void addAlbumButton() {
        albumButtonId = mEditorToolbar
                .addIconButton(R.drawable.btn_actionbar_album_w, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isMenuVisible()) {
                            Intent pickerIntent = MediaPickerActivity.createIntent(getApplicationContext());
                            // Every toolbar button does nothing while the band popup is showing.
                            pickerIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                            startActivity(pickerIntent);
                        }
                    }
                });
    }

    private void addDeleteButton() {
        deleteButtonId = mEditorToolbar
                .addIconButton(R.drawable.btn_actionbar_delete_w, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isMenuVisible()) {
                            confirmDelete();
                        }
                    }
                });
    }

    private void addShareButton() {
        shareButtonId = mEditorToolbar
                .addIconButton(R.drawable.btn_actionbar_share_w, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isMenuVisible()) {
                            shareCurrentMedia();
                        }
                    }
                });
    }

    private void toggleChrome() {
        // The toolbar and the menu bar are toggled independently, each by its own current
        // visibility.
        if (mEditorToolbar.getVisibility() == View.VISIBLE) {
            AnimationHelper.fadeView(mEditorToolbar, View.INVISIBLE);
        } else {
            AnimationHelper.fadeView(mEditorToolbar, View.VISIBLE);
        }

        if (mMenubar.getVisibility() == View.VISIBLE) {
            AnimationHelper.fadeView(mMenubar, View.INVISIBLE);
        } else {
            AnimationHelper.fadeView(mMenubar, View.VISIBLE);
        }
    }

    private void shareCurrentMedia() {
        // Sharing happens only when the current fragment reports canPlay.
        if (getCurrentFragment().canPlay()) {
            ShareFragment.shareImage(this, currentMedia);
        }
    }

    private void showBandAlbumPopup() {
        // Three outcomes. With no access token, login starts, and a successful result reopens this
        // popup through onActivityResult. With no band key, a band is picked. Otherwise the popup
        // is built and shown.
        if (TextUtils.isEmpty(appPreferences.getAccountPreferences().getAccessToken())) {
            startActivityForResult(LoginActivity.createIntent(this, false), REQ_LOGIN);
        } else if (TextUtils.isEmpty(appPreferences.getAccountPreferences().getBandKey())) {
            startBandPick(true);
        } else {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View contentView = inflater.inflate(R.layout.fragment_bandalbum, null);

            TextView bandName = (TextView) contentView.findViewById(R.id.band_fragment_band_name);
            TextView bandAlbumName = (TextView) contentView.findViewById(R.id.band_fragment_album_name);
            final ImageView bandCover = (ImageView) contentView.findViewById(R.id.band_fragment_cover);
            TextView save = (TextView) contentView.findViewById(R.id.band_popup_save);
            ImageView bandSelect = (ImageView) contentView.findViewById(R.id.band_fragment_select_album);
            TextView bandAlbumSelectOnce = (TextView) contentView.findViewById(R.id.band_album_select_once);

            save.setOnClickListener(view -> onSaveToBandClicked(view));
            bandAlbumSelectOnce.setOnClickListener(view -> onSelectAlbumOnceClicked(view));

            bandName.setText(appPreferences.getAccountPreferences().getBandName() + " " +
                    getString(R.string.setting_login_info_band));

            // An empty album key means the band's whole album, so it is shown with the "all
            // photos" label.
            String albumTitle = appPreferences.getAccountPreferences().getAlbumKey().equals("") ?
                    getString(R.string.all_photos) : appPreferences.getAccountPreferences().getAlbumName();

            bandAlbumName.setText(albumTitle + " " +
                    getString(R.string.setting_login_info_album));
            bandAlbumName.setOnClickListener(view -> onSelectAlbumClicked(view));

            String name = bandAlbumName.getText().toString();
            // Album labels longer than 20 characters are cut to their first 19 characters plus
            // "...". For example, a 25-character label becomes 22 characters.
            if (name.length() > 20) {
                name = name.subSequence(0, 19) + "...";
                bandAlbumName.setText(name);
            }

            Glide.with(this).load(appPreferences.getAccountPreferences().getBandCoverUrl())
                    .asBitmap()
                    .centerCrop()
                    .placeholder(R.drawable.img_bandimg_default_02)
                    .into(new BitmapImageViewTarget(bandCover) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            super.onResourceReady(resource, glideAnimation);
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            // Rounds the cover's corners with a fixed 17-pixel radius. view is the
                            // ImageView that this Glide target wraps.
                            circularBitmapDrawable.setCornerRadius(17f);
                            circularBitmapDrawable.setAntiAlias(true);
                            view.setImageDrawable(circularBitmapDrawable);
                        }
                    });

            // A new PopupWindow is created each time, replacing the reference used by
            // isMenuVisible, hideMenu and the dismiss calls.
            bandPopup = new PopupWindow(
                    contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            bandPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            bandPopup.setAnimationStyle(R.anim.slide_up);

            View parent = findViewById(R.id.parent_layout);
            // Posted to the parent's message queue, so the popup is shown after the current layout
            // work, anchored to the bottom of the parent.
            parent.post(() -> showBandPopup(parent));

            bandSelect.setOnClickListener(view -> onSelectBandClicked(view));
        }
    }

    private void openEditor() {
        // Guard order: the list is not empty, the page is editable, the video is within the
        // duration limit, and the editor is not already launched. Only then is editLaunched set
        // and the editor started.
        if (mediaList == null || mediaList.isEmpty()) {
            return;
        }

        if (!getCurrentFragment().isEditable()) {
            return;
        }

        if (isTooLongForEdit()) {
            showEditTooLongToast();
            return;
        }

        if (editLaunched) {
            return;
        }

        editLaunched = true;

        AnimationHelper.fadeView(mEditorToolbar, View.INVISIBLE);
        AnimationHelper.fadeView(mMenubar, View.INVISIBLE);
        startActivity(EditorActivity.createIntent(this, currentMedia));
        // Turns off the default activity animation for the editor launch.
        overridePendingTransition(0, 0);
    }

    private boolean isTooLongForEdit() {
        return currentMedia.isVideo() && currentMedia.getDurationMs() > MAX_EDIT_DURATION_MS;
    }

    private void showEditTooLongToast() {
        // The 15 formatted into the message matches the minutes in MAX_EDIT_DURATION_MS, so both
        // need to change together.
        Toast.makeText(
                this,
                String.format(getString(R.string.media_browser_video_edit_fail_alert),
                        String.valueOf(15L)),
                Toast.LENGTH_SHORT
        ).show();
    }

    private void confirmDelete() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setNegativeButton(getString(R.string.photo_browser_alert_dialog_cancel), null)
                .setPositiveButton(getString(R.string.photo_browser_alert_dialog_delete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mRelativeLayout
                                        .setBackgroundResource(R.color.prime_black);
                                // Playback stops before the file is removed from under the
                                // fragment.
                                getCurrentFragment().stop();
                                // the media to delete, taken before the current item moves on
                                final Media deletedMedia = currentMedia;
                                // The file is deleted on a worker thread. MediaSaver is notified
                                // only if File.delete succeeds, while the UI below removes the
                                // item at once whatever the outcome.
                                Executors.newCachedThreadPool()
                                        .submit(() -> {
                                            String path = deletedMedia.getPath();
                                            Timber.e("try to delete file =  %s", path);
                                            File file = new File(path);
                                            if (file.delete()) {
                                                MediaSaver.notifyMediaDeleted(getApplicationContext(), file);
                                            }
                                        });
                                // Runs before the list changes, while currentItem still points at
                                // the deleted page.
                                getCurrentFragment().onHidden();
                                mediaList.remove(currentMedia);
                                pagerAdapter.setMediaList(mediaList);
                                if (mediaList.isEmpty()) {
                                    setEmptyState(false);
                                    setToolbarItemsVisibility(View.GONE);
                                } else {
                                    // Re-reads the pager's position after the adapter update. For
                                    // example, deleting the last of 3 items leaves 2, and the
                                    // pager's current item must be a valid index in that shorter
                                    // list.
                                    selectMedia(mViewPager.getCurrentItem());
                                    getCurrentFragment().onShown();
                                }
                            }
                        });

        setDeleteMessage(alertDialog);
        alertDialog.show();
    }

    private void setDeleteMessage(AlertDialog.Builder alertDialog) {
        int resId;

        // GIFs and images share the photo message, and videos get their own. Any other type throws
        // before the dialog is shown.
        switch (currentMedia.getType()) {
            case GIF:
            case IMAGE:
                resId = R.string.photo_browser_alert_dialog_content;
                break;
            case VIDEO:
                resId = R.string.media_browser_video_delete_confirm;
                break;
            default:
                throw new IllegalArgumentException(currentMedia.toString());
        }

        alertDialog.setMessage(getString(resId));
    }

    /**
     * true shows the menu and hides the "no item" layout, and false does the reverse.
     */
    public void setEmptyState(boolean hasItems) {
        if (hasItems) {
            menuFragment.setVisibility(View.VISIBLE);
            mLayoutNoItem.setVisibility(View.INVISIBLE);
        } else {
            menuFragment.setVisibility(View.GONE);
            mLayoutNoItem.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMenuItemSelected(int id) {
        if (id == R.id.btn_layout_album) {
            showBandAlbumPopup();
        } else if (id == R.id.btn_layout_edit) {
            openEditor();
        } else if (id == R.id.btn_layout_band) {
            MediaViewFragment currentFragment = getCurrentFragment();

            // Sharing to a band also requires the fragment's canPlay.
            if (currentFragment.canPlay()) {
                ShareFragment.shareToBand(this, currentMedia);
            }
        }
    }

    @Override
    public void finishAfterTransition() {
        Timber.e("finishAfterTransition");
        // Set before super so the shared-element callback and the transition listener see the exit
        // state.
        exiting = true;

        Intent result = new Intent();
        // The caller gets both the start media and the media being viewed, so it can line up its
        // own side of the return transition.
        result.putExtra("rlt_start_media", initialMedia);
        result.putExtra("rlt_current_media", currentMedia);
        setResult(RESULT_OK, result);
        super.finishAfterTransition();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On an OK result for request code 2, OK is passed up and this activity finishes with its
        // transition.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                ActivityCompat.finishAfterTransition(this);
            }
        } else if (requestCode == REQ_LOGIN) {
            if (resultCode == RESULT_OK) {
                showBandAlbumPopup();
            }
        } else if (requestCode == REQ_LOGIN_FROM_UPLOAD) {
            // The band picker's result code selects the action: REQ_LOGIN_FROM_UPLOAD rebuilds the
            // popup, and 111 uploads with the band and album keys it returned.
            if (resultCode == REQ_LOGIN_FROM_UPLOAD) {
                if (isMenuVisible()) bandPopup.dismiss();
                showBandAlbumPopup();
            } else if (resultCode == 111) {
                String bandKey = data.getStringExtra("bandkey");
                String albumKey = data.getStringExtra("albumkey");
                uploadToBand(bandKey, albumKey);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is delegated to the toolbar rather than handled here.
        mEditorToolbar.navigateBack();
    }

    @Override
    public void onClick(View v) {
        // A tap on the image closes the band popup if it is open. Otherwise it shows or hides the
        // chrome.
        if (isMenuVisible()) {
            bandPopup.dismiss();
        } else {
            toggleChrome();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.e("onCreate!!!!");
        // Registered before anything else, so the postponed enter transition is in place early.
        setupSharedElementCallback();
        getAppComponent().inject(this);

        // The flags must be read before setupPager (scheduleTransition) and setupToolbar
        // (showPickerIcon).
        readIntentFlags();

        // A non-null static list means the caller supplied the items. Otherwise the album is
        // loaded here.
        if (sharedMediaList != null) {
            initFromSharedList(getIntent());
        } else {
            initFromIntent(getIntent());
        }

        setupPager();
        setupToolbar();
        // Registered last. onDestroy unregisters this same observer.
        registerMediaObserver();
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(mediaStoreObserver);
        // Disposes a pending load, so its callback cannot run against this destroyed activity.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Instead of reinitialising in place, the activity starts a fresh copy of itself with the
        // new extras and finishes this one.
        Intent i = new Intent(this, MediaBrowserActivity.class);
        i.putExtras(extras);
        startActivity(i);
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the editor or from elsewhere lets openEditor launch again.
        editLaunched = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Timber.e("onStart !!!!");
        if (reloadOnStart) {
            loadMedias();
            // Cleared after loadMedias starts. A change arriving while the load runs sets it again
            // for the next onStart.
            reloadOnStart = false;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_media_browser_view;
    }

    @Override
    public void onBack() {
        // The first back press only closes the band popup.
        if (isMenuVisible()) {
            bandPopup.dismiss();
        } else {
            View currentView = getCurrentFragment().getThumbnailView();

            if (currentView != null) {
                // The current page's thumbnail is made visible again before the default back
                // handling runs.
                currentView.setVisibility(View.VISIBLE);
            }

            super.onBackPressed();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected TransitionOptions getTransitionOptions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop, no transition options are returned.
            return null;
        }

        TransitionSet set = new TransitionSet();
        set.addTransition(new ChangeBounds());
        set.addTransition(new ChangeImageTransform());

        TransitionOptions options = new TransitionOptions()
                .setSharedElementEnterTransition(set);

        // The listener is added to the same set object after the options are built, so it still
        // takes effect.
        set.addListener(new SharedElementTransitionListener());

        return options;
    }

    private class SharedElementTransitionListener implements Transition.TransitionListener {

        @Override
        public void onTransitionStart(Transition transition) {
            // On exit, video resources are released and the chrome is hidden at once instead of
            // faded.
            if (exiting) {
                getCurrentFragment().releaseVideo();
                mMenubar.setVisibility(View.INVISIBLE);
                mEditorToolbar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onTransitionEnd(Transition transition) {
            // Only the enter transition's end is passed on to the current page.
            if (!exiting) {
                getCurrentFragment().onTransitionEnd();
            }
        }

        @Override
        public void onTransitionCancel(Transition transition) {
        }

        @Override
        public void onTransitionPause(Transition transition) {
        }

        @Override
        public void onTransitionResume(Transition transition) {
        }
    }

    @Override
    protected String getScreenName() {
        return "Photo";
    }

    @Override
    public void showEditMenu() {
        menuFragment.setEditable(true);
    }

    @Override
    public void hideEditMenu() {
        menuFragment.setEditable(false);
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 before the pager view has been bound.
        return mViewPager != null ? mViewPager.getCurrentItem() : 0;
    }

    @Override
    public void onPlayStarted() {
        // Chrome fades out while media plays. Each view fades only if it is not already in the
        // target state.
        if (mMenubar.getVisibility() == View.VISIBLE) {
            AnimationHelper.fadeView(mMenubar, View.INVISIBLE);
        }

        if (mEditorToolbar.getVisibility() == View.VISIBLE) {
            AnimationHelper.fadeView(mEditorToolbar, View.INVISIBLE);
        }
    }

    @Override
    public void onPlayPaused() {
        // Chrome fades back in when playback pauses, again only for views not already visible.
        if (mMenubar.getVisibility() != View.VISIBLE) {
            AnimationHelper.fadeView(mMenubar, View.VISIBLE);
        }

        if (mEditorToolbar.getVisibility() != View.VISIBLE) {
            AnimationHelper.fadeView(mEditorToolbar, View.VISIBLE);
        }
    }

    @Override
    public boolean isMenuVisible() {
        // The "menu" here is the band popup, which is visible only if it has been created and is
        // showing.
        return bandPopup != null && bandPopup.isShowing();
    }

    @Override
    public void hideMenu() {
        // Safe to call before any popup has been built.
        if (bandPopup != null) {
            bandPopup.dismiss();
        }
    }
}
