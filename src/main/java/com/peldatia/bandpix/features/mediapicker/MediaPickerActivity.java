/*
 * Runs a media gallery screen around the MediaPickerFragment declared in the layout, where a tap
 * either opens the browser with a shared-element transition or, in request mode, returns the
 * tapped media's URI as the result. A long click or the toolbar's right text enters selection
 * mode, and the bottom bar then deletes or uploads the selected items; updateToolBar redraws the
 * toolbar from the fragment's mode and count. The needsReload flag is shared state: MediaStore
 * observers, a permission grant and a failed delete set it, and reloadMedia clears it.
 */
package com.peldatia.bandpix.features.mediapicker;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.SharedElementCallback;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.util.Pair;

import butterknife.BindView;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.model.Media;
import com.peldatia.bandpix.features.bandlist.BandUploadActivity;
import com.peldatia.bandpix.features.base.BaseActivity;
import com.peldatia.bandpix.features.base.CollageToolBar;
import com.peldatia.bandpix.features.mediaview.MediaBrowserActivity;
import com.peldatia.bandpix.media.DeleteMediaTask;
import timber.log.Timber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaPickerActivity extends BaseActivity implements CollageToolBar.ToolBarListener, MediaPickerFragment.OnItemClickListener, MediaPickerFragment.OnItemLongClickListener {

    /**
     * Request codes let onActivityResult tell an album choice apart from a finished upload.
     */
    private static final int REQUEST_CODE_ALBUM_PICK = 102;
    private static final int REQUEST_CODE_UPLOAD_MEDIA = 103;

    @BindView(R.id.imagepick_tool)
    CollageToolBar mTool;
    @BindView(R.id.bottom_toolbar)
    View mBottomToolBar;
    @BindView(R.id.btn_delete)
    View mMultiDeleteButton;
    @BindView(R.id.btn_album)
    View mMultiUploadButton;

    /**
     * Album whose title is shown outside selection mode; it starts as an "all photos" item and is
     * replaced by the album picker's result.
     */
    private AlbumItem currentAlbum;
    private MediaPickerFragment pickerFragment;
    private boolean isRequestMode;
    private boolean showAllMedia;
    /**
     * True means the grid may be stale; only reloadMedia and the first load in onCreate clear it.
     */
    private boolean needsReload = true;
    /**
     * Extras from the returning browser, kept from onActivityReenter until the exit shared-element
     * callback reads them, then nulled so a later exit does not reuse them.
     */
    private Bundle reenterBundle;

    /**
     * Created in onCreate; both observers receive onChange through it.
     */
    private Handler handler;
    private MediaStoreObserver imagesObserver, videosObserver;

    public static Intent createIntent(Context context) {
        return new Intent(context, MediaPickerActivity.class);
    }

    /**
     * The mode is set on the fragment first because updateToolBar reads it back from the fragment.
     */
    private void updateSelectionMode(boolean selectionMode) {
        pickerFragment.setSelectionMode(selectionMode);
        updateToolBar();
    }

    /**
     * "request" becomes isRequestMode, and the ARG_SELECTED_IMAGE_ONLY flag set here is copied
     * into the fragment's arguments in onCreate.
     */
    public static Intent createRequestIntent(Context context, boolean isRequest) {
        Intent intent = new Intent(context, MediaPickerActivity.class);
        intent.putExtra("request", isRequest);
        intent.putExtra(MediaPickerFragment.ARG_SELECTED_IMAGE_ONLY, true);
        return intent;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void schedulePostponedEnterTransition(final View view) {

        // Before Lollipop there are no activity transitions, so nothing is postponed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Timber.e("postpone enter transition !!!!!!");
        postponeEnterTransition();
        // Waiting for the grid's next pre-draw lets the thumbnail scrolled to in onActivityReenter
        // be laid out before the transition starts; the listener removes itself so it fires once.
        view.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        view.requestLayout();
                        Timber.e("start postPonedEnterTransition() !!!");
                        startPostponedEnterTransition();
                        return true;
                    }
                });
    }

    /**
     * Example: with 3 items selected the title is formatted with 3 and both buttons are opaque;
     * with 0 the plain multi title shows and the buttons are dimmed to 0.4.
     */
    private void updateToolBar() {
        boolean selectionMode = pickerFragment.isSelectionMode();
        if(selectionMode) {
            int selectedCount = pickerFragment.getSelectedCount();
            if (selectedCount == 0) {
                mTool.setTitle(R.string.band_pick_title_multi);
                mMultiDeleteButton.setAlpha(0.4f);
                mMultiUploadButton.setAlpha(0.4f);
            } else {
                String title = String.format(getString(R.string.band_pick_title_multi_selected), selectedCount);
                mTool.setTitle(title);
                mMultiDeleteButton.setAlpha(1f);
                mMultiUploadButton.setAlpha(1f);
            }
            mTool.setTitleSpin(false);
            mTool.setLeftButton(R.drawable.btn_actionbar_arrow);
            mTool.setRightText(-1);
            // The bar is shown only on entering selection mode; its height is read in post because
            // it is 0 until laid out, and the padding keeps the last row from being hidden behind
            // it.
            if (mBottomToolBar.getVisibility() != View.VISIBLE) {
                mBottomToolBar.setVisibility(View.VISIBLE);
                mBottomToolBar.post(new Runnable() {
                    @Override
                    public void run() {
                        int toolBarHeight = mBottomToolBar.getHeight();
                        pickerFragment.setPadding(0, 0, 0, toolBarHeight);
                    }
                });
            }
        }
        else {
            mTool.setTitle(currentAlbum.getTitle());
            mTool.setTitleSpin(true);
            mTool.setLeftButton(R.drawable.btn_actionbar_close);
            mTool.setRightText( isRequestMode ? -1 : R.string.navigation_select);
            // Hiding the bar also removes the bottom padding it required.
            if (mBottomToolBar.getVisibility() != View.GONE) {
                mBottomToolBar.setVisibility(View.GONE);
                pickerFragment.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * A no-op unless flagged, so onStart followed by onResume reloads at most once per change.
     */
    private void reloadMedia() {
        if(!needsReload) return;

        pickerFragment.reloadMedias();
        updateToolBar();
        needsReload = false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setupSharedElementCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // The map is only changed when the browser ended on another item or the grid was reloaded;
        // otherwise the default mapping is kept.
        setExitSharedElementCallback(new SharedElementCallback() {
            private void putThumbAsSharedElement(List<String> names, Map<String, View> sharedElements, Media media) {
                ImageView thumb = pickerFragment.getThumbFor(media);
                if (thumb != null) {
                    // Both collections are replaced so only the current item's thumbnail animates;
                    // when that thumbnail is not on screen the mapping is left untouched.
                    names.clear();
                    names.add(thumb.getTransitionName());
                    sharedElements.clear();
                    sharedElements.put(thumb.getTransitionName(), thumb);
                }
            }

            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                if (reenterBundle == null) return;

                Media startMedia = reenterBundle.getParcelable("rlt_start_media");
                Media currentMedia = reenterBundle.getParcelable("rlt_current_media");

                // Example: browsing started on item A and was swiped to item B, so B's thumbnail
                // becomes the shared element.
                if (reenterBundle.getBoolean("reloaded_on_reenter") || !startMedia.equals(currentMedia)) {
                    putThumbAsSharedElement(names, sharedElements, currentMedia);
                }

                reenterBundle = null;
            }
        });
    }

    @Override
    public void onItemClick(Media media, int position, ArrayList<Media> clickedItemBucket) {
        if(pickerFragment.isSelectionMode()) {
            // click to select/deselect media
            updateToolBar();
        } else {
            if (isRequestMode) {
                // give selected media back to requestor
                Intent data = new Intent(this, CollageEditActivity.class);
                data.putExtra("uri", media.getUri());
                setResult(RESULT_OK, data);
                ActivityCompat.finishAfterTransition(this);
            }
            else {
                // The thumbnail is needed as the shared element, so a click whose thumbnail is not
                // available opens nothing.
                ImageView thumb = pickerFragment.getThumbAt(position);
                if (thumb != null) {
                    Intent intent = MediaBrowserActivity.createIntent(this, currentAlbum, media, position, clickedItemBucket);
                    startActivityWithTransition(intent, thumb);
                }
            }
        }
    }

    @Override
    protected void onPermissionsDenied(int permissions, ArrayList<String> denyList) {
        // Without the storage permissions the gallery cannot be filled, so the screen closes.
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    public void onItemLongClick(Media media) {
        // A long click enters selection mode with the pressed item already selected; while already
        // selecting, the fragment has selected it and only the toolbar count is refreshed.
        if(pickerFragment.isSelectionMode()) {
            updateToolBar();
            return;
        }

        // Selecting before switching mode makes the first toolbar update already show one item.
        pickerFragment.selectMedia(media);
        updateSelectionMode(true);
    }

    @Override
    protected void onPermissionsGranted(int permissions) {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The flag is forced so reloadMedia does not skip the load the grant now allows.
                needsReload = true;
                reloadMedia();
            }
        });
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // The extras are copied and given Media's class loader so the Media parcelables can be
        // read back.
        reenterBundle = new Bundle(data.getExtras());
        reenterBundle.setClassLoader(Media.class.getClassLoader());
        Media lastMedia = reenterBundle.getParcelable("rlt_current_media");
        // Records whether a reload was pending before this reload runs; the exit callback then
        // knows grid positions may have shifted.
        reenterBundle.putBoolean("reloaded_on_reenter", needsReload);
        reloadMedia();
        // Scrolling first brings the returned item's thumbnail into the grid before the postponed
        // transition waits for the draw.
        pickerFragment.scrollToMedia(lastMedia);

        schedulePostponedEnterTransition(pickerFragment.getRecyclerView());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode ==REQUEST_CODE_ALBUM_PICK) {
            if(resultCode == RESULT_OK) {
                // Album changed
                currentAlbum = data.getParcelableExtra("album");
                // The result must carry an "album" parcelable; its id refilters the grid and its
                // title goes to the toolbar.
                pickerFragment.setFolder(currentAlbum.getId());
                updateToolBar();
            }
        }
        else if (requestCode == REQUEST_CODE_UPLOAD_MEDIA) {
            if (resultCode == RESULT_OK) {
                // A successful upload ends selection mode.
                updateSelectionMode(false);
            }
        }
    }

    @Override
    public void onBackPressed() {
        onCancel();
    }

    @Override
    public void onCancel() {
        // Back and the left button first leave selection mode; only a second press closes the
        // screen.
        if(pickerFragment.isSelectionMode()) {
            updateSelectionMode(false);
        }
        else {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupSharedElementCallback();

        isRequestMode = getIntent().getBooleanExtra("request", false);
        showAllMedia=getIntent().getBooleanExtra(MediaPickerFragment.ARG_SELECTED_IMAGE_ONLY, false);

        // Initialize fragment
        pickerFragment = (MediaPickerFragment)getSupportFragmentManager().findFragmentById(R.id.imagepick);
        // Written into the layout fragment's arguments before its first load so that load already
        // uses the flag; this needs the fragment to have an arguments bundle.
        pickerFragment.getArguments().putBoolean(MediaPickerFragment.ARG_SELECTED_IMAGE_ONLY, showAllMedia);
        pickerFragment.reloadMedias();
        // The fragment has just loaded, so onStart and onResume must not load again.
        needsReload = false;

        currentAlbum = new AlbumItem(getString(R.string.all_photos));

        // Initialize toolbar
        mTool.setTouchListener(this);
        mTool.setStyle(CollageToolBar.Style.WHITE);
        mTool.setMarque(true);
        mTool.setRightButton(-1);

        updateToolBar();

        handler = new Handler();
        imagesObserver = new MediaStoreObserver(handler);
        videosObserver = new MediaStoreObserver(handler);
        // Descendant URIs are included, so changes to single items also mark the grid stale; both
        // observers are unregistered in onDestroy.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, imagesObserver);
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, videosObserver);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mediapicker;
    }

    @Override
    @TargetApi(21)
    protected TransitionOptions getTransitionOptions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        return new TransitionOptions();
    }

    @Override
    @TargetApi(16)
    protected String[] getPermissions() {
        return new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    @Override
    protected String getScreenName() {
        return "Gallery";
    }

    @Override
    public void onTitleClick() {
        // The album picker is reachable only outside selection mode.
        if(pickerFragment.isSelectionMode()) {
            return;
        }

        startActivityForResult(AlbumPickActivity.createIntent(this, false), REQUEST_CODE_ALBUM_PICK);
    }

    @Override
    public void onDoneClick() {
        // Request mode hides the right text and also ignores it here, so selection mode cannot
        // start from it.
        if(isRequestMode) {
            return;
        }

        updateSelectionMode(true);
    }

    @Override
    protected void onStart() {
        Log.e("START", "onStart");
        super.onStart();
        reloadMedia();
    }

    @Override
    public void onResume() {
        Log.e("START", "onResume");
        super.onResume();
        reloadMedia();
    }

    /**
     * Only marks the grid stale; the reload waits for the next reloadMedia call, such as onStart
     * or onResume.
     */
    class MediaStoreObserver extends ContentObserver {
        public MediaStoreObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Routes the single-argument form into the same handler.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            needsReload = true;
        }
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(imagesObserver);
        getContentResolver().unregisterContentObserver(videosObserver);

        super.onDestroy();
    }

    /**
     * The selection is copied into an array before the dialog shows and is locked while the dialog
     * is open; the dismiss listener unlocks it whichever button is pressed.
     */
    public void onDelete(View view) {
        final int count = pickerFragment.getSelectedCount();
        if(count <= 0) return;

        pickerFragment.setSelectionLocked(true);

        final Media[] selectedMedias = new Media[count];
        for (int i = 0; i < count; i++) {
            selectedMedias[i] = pickerFragment.getSelectedMedias().get(i);
        }

        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setMessage(String.format(getResources().getString(R.string.alert_delete_multi), selectedMedias.length))
                .setNegativeButton(getResources().getString(R.string.photo_browser_alert_dialog_cancel), null)
                .setPositiveButton(getResources().getString(R.string.photo_browser_alert_dialog_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Items leave the grid before the delete task runs; if any deletion fails,
                        // one toast is shown and a forced reload restores the real contents.
                        for ( Media media : selectedMedias) {
                            pickerFragment.removeMedia(media);
                        }
                        updateSelectionMode(false);

                        new DeleteMediaTask(MediaPickerActivity.this) {
                            @Override protected void onPostExecute(Pair<Media, Boolean>[] results) {
                                super.onPostExecute(results);
                                // Each result pairs a media item with its success flag; the loop
                                // stops at the first failure.
                                for (Pair<Media, Boolean> result : results) {
                                    if (!result.second) {
                                        Toast.makeText(MediaPickerActivity.this, R.string.band_pick_network_error, Toast.LENGTH_SHORT).show();
                                        needsReload = true;
                                        reloadMedia();
                                        break;
                                    }
                                }
                            }
                        }.execute(selectedMedias);
                    }
                }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            pickerFragment.setSelectionLocked(false);
                        }
                }).create().show();
    }

    public void onUpload(View v) {
        int count = pickerFragment.getSelectedCount();
        if(count <= 0) return;

        // Selected items are split by isVideo and turned into path arrays for the upload screen.
        List<Media> selectedMedias = pickerFragment.getSelectedMedias();
        List<Media> videoList = new ArrayList<>();
        List<Media> photoList = new ArrayList<>();
        for (Media media : selectedMedias) {
            if (media.isVideo()) {
                videoList.add(media);
            }
            else {
                photoList.add(media);
            }
        }

        String[] photos = new String[photoList.size()];
        for (int i = 0; i < photoList.size(); ++i) {
            photos[i] = photoList.get(i).getPath();
        }

        String[] videos = new String[videoList.size()];
        for (int i = 0; i < videoList.size(); i++) {
            videos[i] = videoList.get(i).getPath();
        }

        List<Media> tooLongVideoList = new ArrayList<>();
        for (Media video : videoList) {
            // 15 minutes
            if (video.getDurationMs() > 900000L) {
                tooLongVideoList.add(video);
            }
        }

        List<Media> tooLongGifList = new ArrayList<>();
        for (Media image : photoList) {
            // 10 MB
            if (image.isGif() && (new File(image.getPath())).length() > 10485760L) {
                tooLongGifList.add(image);
            }
        }
        // Any single oversized video or GIF blocks the whole upload; those items are passed to
        // markUploadDone and a dialog is shown instead.
        if (tooLongVideoList.size() > 0 || tooLongGifList.size() > 0) {
            pickerFragment.markUploadDone(tooLongVideoList);
            pickerFragment.markUploadDone(tooLongGifList);

            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.share_duration_over_movie))
                    .setPositiveButton(getString(R.string.confirm), null)
                    .show();

            tooLongVideoList.clear();
            tooLongGifList.clear();
        }
        else {
            startActivityForResult(BandUploadActivity.createIntent(this, photos, videos), REQUEST_CODE_UPLOAD_MEDIA);
        }
    }
}
