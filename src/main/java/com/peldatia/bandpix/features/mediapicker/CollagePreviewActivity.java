/*
 * Lets the user pick up to six images and previews them as a horizontal row of collage layouts,
 * opening the collage editor for whichever layout is tapped. Picks arrive from the media picker
 * fragment through onItemClick and are added to selectedUris, and the presenter loads a bitmap for
 * each one. showImage and showImages append those bitmaps and rebuild the whole row. When the
 * activity is started with a data URI, its image_path values become a preselection once
 * permissions are granted, and editor results are passed back to the caller. A content observer on
 * external images flags the picker for reload, which onStart and onResume then carry out.
 */
package com.peldatia.bandpix.features.mediapicker;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.transition.ChangeBounds;
import android.transition.TransitionSet;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.model.Media;
import com.peldatia.bandpix.features.base.BaseActivity;
import com.peldatia.bandpix.features.base.CollageToolBar;
import com.peldatia.bandpix.features.collage.CollageLayoutFactory;
import com.peldatia.bandpix.features.collage.CollageView;
import com.peldatia.bandpix.features.collage.CustomCollageActivity;
import com.peldatia.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class CollagePreviewActivity extends BaseActivity
		implements CollageToolBar.ToolBarListener, MediaPickerFragment.OnItemClickListener, SelectedImageFragment.OnItemRemovedListener, CollagePreviewView {
	private static String IMAGE_PICK_FRAGMENT_TAG = "image_pick_fragment";
	private static String SELECTED_IMAGE_FRAGMENT_TAG = "selected_image_fragment";

	/**
	 * Request code shared by the collage editor and the custom collage screen; onActivityResult
	 * relays any successful result on it to this activity's caller. Album picking uses the literal
	 * 2 instead, in both onTitleClick and onActivityResult.
	 */
	private static int REQUEST_COLLAGE = 1;

	@BindView(R.id.collage_preview_scroll)
	HorizontalScrollView mScrollView;
	@BindView(R.id.collage_preview)
	LinearLayout mPreview;
	@BindView(R.id.collage_select)
	TextView mSelectTextView;
	@BindView(R.id.collage_preview_spin)
	ImageView mSpin;
	@BindView(R.id.previewtool)
	CollageToolBar mToolbar;
	@BindView(R.id.collage_sel_num)
	TextView mSelectedNumber;
	@BindView(R.id.choose_panel)
	RelativeLayout mChoosePanel;
	@BindView(R.id.select_panel)
	RelativeLayout mSelectPanel;

	@Inject
	MediaPickerPresenter presenter;

	/**
	 * Thumbnails in the order the presenter delivers them. showImage never lets this list grow
	 * past selectedUris, and loadImagesFromPaths clears it before reloading every selected image.
	 */
	private ArrayList<Bitmap> bitmaps;
	private List<Uri> selectedUris;
	private List<String> imagePaths;
	private MediaPickerFragment mediaPickerFragment;
	private SelectedImageFragment selectedImageFragment;
	/**
	 * Turned on by handleDataUri; while true, editor screens are started for a result that is
	 * handed back on RESULT_OK.
	 */
	boolean returnResult;
	private PreviewObserver observer;
	private Handler handler;
	/**
	 * Set by PreviewObserver, then read and cleared by refreshIfNeeded.
	 */
	private boolean needsRefresh;

	public static Intent createIntent(Context context) {
		return new Intent(context, CollagePreviewActivity.class);
	}

	/**
	 * Gives each preview a name such as "collage_3" for collage type 3, so shared element
	 * transitions can match it; does nothing below API 21.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void applyTransitionName(View view, int collageType) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}

		view.setTransitionName(String.format("collage_%d", collageType));
	}

	/**
	 * An empty selection opens the editor with only the layout type; otherwise the selected URIs
	 * are passed along with it.
	 */
	private void startCollageEdit(int type, View v) {
		Intent intent;

		if (selectedUris.size() == 0) {
			intent = CollageEditActivity.createTypeIntent(this, type, returnResult);
		} else {
			intent = CollageEditActivity.createCollageIntent(this, selectedUris, type, returnResult);
		}

		if (returnResult) {
			startActivityForResult(intent, REQUEST_COLLAGE);
		} else {
			startActivity(intent);
		}
	}

	/**
	 * getQueryParameters returns every value of a repeated key, so a URI with
	 * image_path=a&image_path=b yields [a, b]. Any non-null data URI turns on returnResult, even
	 * one with no image_path at all.
	 */
	private void handleDataUri(Uri data) {
		if (data == null) {
			return;
		}

		imagePaths = data.getQueryParameters("image_path");
		returnResult = true;
	}

	private void loadImagesFromPaths() {
		// Appends to selectedUris without clearing it first, applying the six-image cap that
		// onItemClick enforces. The paths are taken once, so a second grant adds none again.
		for (String path : imagePaths) {
			if (selectedUris.size() >= 6) {
				break;
			}
			selectedUris.add(Uri.fromFile(new File(path)));
		}
		imagePaths = new ArrayList<>();

		mediaPickerFragment.reloadMedias();
		updateSelectionPanel();
		// Bitmaps are loaded at half the scroll view height, e.g. 250 px for a view 500 px tall.
		int imageHeight = mScrollView.getHeight() / 2;
		// Fallback height while the scroll view has no measured height yet
		if (imageHeight == 0) {
			imageHeight = 640;
		}
		// Clearing first keeps bitmaps in step with selectedUris, since the presenter is asked for
		// every selected image, not just the new ones.
		bitmaps.clear();
		presenter.loadBitmaps(selectedUris, imageHeight);
	}

	/**
	 * Reuses fragments the fragment manager still holds under their tags, such as after the
	 * activity is recreated, and creates new ones only otherwise. The selected-images fragment is
	 * built from selectedUris, so that list must exist before this runs.
	 */
	private void initFragments() {
		FragmentManager fm = getSupportFragmentManager();

		mediaPickerFragment = (MediaPickerFragment) fm.findFragmentByTag(IMAGE_PICK_FRAGMENT_TAG);
		if (mediaPickerFragment == null) {
			mediaPickerFragment = MediaPickerFragment.newInstance(true);
		}

		selectedImageFragment = (SelectedImageFragment) fm.findFragmentByTag(SELECTED_IMAGE_FRAGMENT_TAG);
		if (selectedImageFragment == null) {
			selectedImageFragment = SelectedImageFragment.newInstance((ArrayList) selectedUris);
		}
	}

	/**
	 * Called from both onStart and onResume; clearing the flag makes the second call do nothing
	 * unless another media change arrives in between.
	 */
	private void refreshIfNeeded() {
		if (!needsRefresh) {
			return;
		}

		timber.log.Timber.e("need to refresh !!!!!!");

		mediaPickerFragment.reloadMedias();
		needsRefresh = false;
	}

	/**
	 * Shows the count, switching to the select panel once at least one image is chosen and back to
	 * the choose panel at zero.
	 */
	private void updateSelectionPanel() {
		mSelectedNumber.setText(String.valueOf(selectedUris.size()));
		if (selectedUris.size() >= 1) {
			mChoosePanel.setVisibility(View.GONE);
			mSelectPanel.setVisibility(View.VISIBLE);
		} else {
			mSelectPanel.setVisibility(View.GONE);
			mChoosePanel.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Discards and recreates every preview on each call, so each new bitmap or removal redraws the
	 * whole row from the layouts the factory returns for the current selection.
	 */
	private void rebuildPreview() {
		mPreview.removeAllViews();

		List<CollageView> views = CollageLayoutFactory.createLayouts(getApplicationContext(), selectedUris);

		for (int i = 0, size = views.size(); i < size; ++i) {
			final CollageView layout = views.get(i);

			layout.setImageSource(selectedUris);

			// Each preview is 150 dp wide and 200 dp tall (150 * 4 / 3).
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(this, 150), DisplayUtils.dpToPx(this, 150) * 4 / 3);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;

			Display display = getWindowManager().getDefaultDisplay();
			android.graphics.Point size2 = new android.graphics.Point();
			display.getSize(size2);
			// The first preview is inset by half the screen width minus 85 dp; on a 1080 px wide
			// screen at 3x density that is 540 - 255 = 285 px. Later previews sit 22 dp apart.
			if (i == 0) {
				layoutParams.setMargins(size2.x / 2 - DisplayUtils.dpToPx(this, 170) / 2, 10, 10, 10);
			} else {
				layoutParams.setMargins(DisplayUtils.dpToPx(this, 22), 10, 0, 10);
			}

			// Copied to a final local so the click lambda opens the editor with this layout's
			// type.
			final int collageType = layout.collageType;

			applyTransitionName(layout, layout.collageType);
			layout.setLayoutParams(layoutParams);
			layout.setThumbNail(bitmaps);
			layout.setOnClickListener((v)-> startCollageEdit(collageType, v));
			mPreview.addView(layout);
		}
	}

	/**
	 * The arrow points up while the selected images are shown and down while the picker is shown.
	 */
	private void toggleMediaPicker() {
		if (mediaPickerFragment.isVisible()) {
			showSelectedImages();
			mSpin.setImageResource(R.drawable.btn_collage_arrow_up);
		} else {
			showMediaPicker();
			mSpin.setImageResource(R.drawable.btn_collage_arrow_down);
		}
	}

	/**
	 * Both panes share the photo_grid container. A fragment is added with its tag the first time,
	 * so initFragments can find it later, and after that it is only shown or hidden.
	 */
	private void showMediaPicker() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mediaPickerFragment.isAdded()) {
			ft.show(mediaPickerFragment);
		} else {
			ft.add(R.id.photo_grid, mediaPickerFragment, IMAGE_PICK_FRAGMENT_TAG);
		}
		if (selectedImageFragment.isAdded()) {
			ft.hide(selectedImageFragment);
		}

		ft.commit();
	}

	private void showSelectedImages() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (selectedImageFragment.isAdded()) {
			ft.show(selectedImageFragment);
		} else {
			ft.add(R.id.photo_grid, selectedImageFragment, SELECTED_IMAGE_FRAGMENT_TAG);
		}
		if (mediaPickerFragment.isAdded()) {
			ft.hide(mediaPickerFragment);
		}
		ft.commit();
	}

	/**
	 * The size check drops a bitmap that arrives when the selection is already covered, for
	 * example after onClear has emptied both lists.
	 */
	@Override
	public void showImage(Bitmap bitmap) {
		if (bitmaps.size() < selectedUris.size()) {
			bitmaps.add(bitmap);
		}
		rebuildPreview();
	}

	/**
	 * Drops the bitmap at the removed item's position. selectedUris is read as it stands when the
	 * listener is called, and an empty selection switches back to the picker.
	 */
	@Override
	public void onItemRemoved(View view, int position) {
		if (position < bitmaps.size()) {
			bitmaps.remove(position);
		}
		if (selectedUris.size() == 0) {
			mSpin.setImageResource(R.drawable.btn_collage_arrow_down);
			showMediaPicker();
		}
		updateSelectionPanel();
		rebuildPreview();
	}

	/**
	 * Picks beyond six images are ignored. The new URI's bitmap is requested on its own at half
	 * the scroll view height and arrives through showImage.
	 */
	@Override
	public void onItemClick(Media media, int position, ArrayList<Media> medias) {
		if (selectedUris.size() >= 6) {
			return;
		}

		selectedUris.add(media.getUri());
		selectedImageFragment.refresh();

		updateSelectionPanel();


		int imageHeight = mScrollView.getHeight() / 2;
		presenter.loadBitmap(media.getUri(), imageHeight);
	}

	@Override
	protected void onPermissionsDenied(int requestCode, ArrayList<String> perms) {
		// Closes the screen, running any finish transition.
		androidx.core.app.ActivityCompat.finishAfterTransition(this);
	}

	@Override
	protected void onPermissionsGranted(int requestCode) {
		timber.log.Timber.e("onPermission Granted!!!!!!!!!!");
		// Loads the image_path preselection on a later main-thread message rather than inside this
		// callback.
		new Handler(getMainLooper()).post(() -> loadImagesFromPaths());
	}

	@Override
	public void showImages(List<Bitmap> result) {
		for (Bitmap bitmap : result) {
			bitmaps.add(bitmap);
		}
		rebuildPreview();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_COLLAGE) {
				// The editor's result is handed on to this activity's caller, and the screen
				// closes.
				setResult(RESULT_OK, data);
				finish();
			} else if (requestCode == 2) {
				AlbumItem item = data.getParcelableExtra("album");
				mToolbar.setTitle(item.getTitle());
				mediaPickerFragment.setFolder(item.getId());
			}
		}
	}

	@Override
	public void onCancel() {
		finish();
	}

	/**
	 * Empties the selection and the thumbnails together, refreshes the selected-images fragment,
	 * and returns to the picker.
	 */
	@OnClick(R.id.collage_clear)
	void onClear() {
		bitmaps.clear();
		selectedUris.clear();
		selectedImageFragment.refresh();
		mSpin.setImageResource(R.drawable.btn_collage_arrow_down);
		updateSelectionPanel();
		rebuildPreview();
		showMediaPicker();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getAppComponent().inject(this);
		// The lists are created before handleDataUri and initFragments, since both of them use
		// these lists.
		bitmaps = new ArrayList<>();
		selectedUris = new ArrayList<>();
		imagePaths = new ArrayList<>();
		handleDataUri(getIntent().getData());
		initFragments();
		showMediaPicker();
		mToolbar.setTouchListener(this);
		mToolbar.setTitle(getString(R.string.all_photos));
		presenter.attachView(this);

		// A Handler created here uses the main looper, so PreviewObserver callbacks run on the
		// main thread, the same thread that reads needsRefresh.
		handler = new Handler();
		observer = new PreviewObserver(handler);
		needsRefresh = false;
		// Passing true also watches descendant URIs, so a change to any single image marks the
		// list stale.
		getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the observer from onCreate and detaches the presenter, so no further
		// callbacks reach this activity.
		getContentResolver().unregisterContentObserver(observer);
		presenter.detachView();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshIfNeeded();
	}

	@OnClick({R.id.collage_select, R.id.collage_preview_spin, R.id.collage_sel_num})
	void onSelectMode() {
		toggleMediaPicker();
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshIfNeeded();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_collagepreview;
	}

	@TargetApi(21)
	@Override
	protected BaseActivity.TransitionOptions getTransitionOptions() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return null;
		}

		TransitionSet transitionSet = new TransitionSet();
		transitionSet.addTransition(new ChangeBounds());

		return new TransitionOptions().setSharedElementExitTransition(transitionSet).setSharedElementEnterTransition(transitionSet);
	}


	@TargetApi(16)
	@Override
	protected String[] getPermissions() {
		return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	}

	@Override
	protected String getScreenName() {
		return "Collage_Preview";
	}

	@Override
	public void onTitleClick() {
		// 2 is the album request code handled in onActivityResult.
		startActivityForResult(AlbumPickActivity.createIntent(this, true), 2);
	}

	@Override
	public void onDoneClick() {
		// Follows the same returnResult rule as startCollageEdit, so this screen's result is also
		// relayed by onActivityResult.
		Intent i = CustomCollageActivity.createIntent(getApplicationContext(), returnResult);
		if (returnResult) {
			startActivityForResult(i, REQUEST_COLLAGE);
		} else {
			startActivity(i);
		}
	}

	// Marks the media list for reload when the external image store changes
	class PreviewObserver extends ContentObserver {

		public PreviewObserver(Handler handler) {
			super(handler);
		}

		/**
		 * The one-argument form forwards to the two-argument one, so either callback sets the
		 * flag.
		 */
		@Override
		public void onChange(boolean selfChange) {
			this.onChange(selfChange, null);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			needsRefresh = true;
		}
	}
}
