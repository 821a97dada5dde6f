/*
 * Lets the user choose one album from those supplied by AlbumLoader. onCreate sets up the toolbar,
 * starts the loader with the image_only flag from the launching intent and installs a row click
 * handler. The loader callback either shows the empty view or fills the list through an
 * AlbumAdapter. Tapping a row returns that album with RESULT_OK. The single loader subscription is
 * cancelled on reload and in onDestroy.
 */
package com.peldatia.bandpix.features.mediapicker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BackNavigationToolBar;
import com.peldatia.bandpix.features.base.BaseActivity;
import com.peldatia.media.AlbumLoader;
import io.reactivex.disposables.Disposable;
import timber.log.Timber;

import java.util.ArrayList;

public class AlbumPickActivity extends BaseActivity implements BackNavigationToolBar.BackListener {

    @BindView(R.id.albumlist)
    ListView mAlbumList;
    @BindView(R.id.albumpick_tool)
    BackNavigationToolBar mTool;
    @BindView(R.id.album_no_item)
    LinearLayout mNoItem;

    /**
     * Read by the row click handler; assigned only when a load returns at least one album.
     */
    private ArrayList<AlbumItem> albums;
    /**
     * Kept so a reload or onDestroy can cancel a load still in progress.
     */
    private Disposable albumsSubscription;

    public static Intent createIntent(Context context, boolean isImageOnly) {
        final Intent intent = new Intent(context, AlbumPickActivity.class);
        // Same key that loadAlbums reads; a missing extra reads as false.
        intent.putExtra("image_only", isImageOnly);
        return intent;
    }

    private void loadAlbums(Intent intent) {
        boolean isImageOnly = intent.getBooleanExtra("image_only", false);
        // Cancels any earlier load so two callbacks cannot race to update the views.
        if (albumsSubscription != null && !albumsSubscription.isDisposed()) {
            albumsSubscription.dispose();
        }

        albumsSubscription = AlbumLoader.loadAlbums(AlbumPickActivity.this, isImageOnly, new AlbumLoader.AlbumCallback() {
            @Override
            public void onLoaded(ArrayList<AlbumItem> items) {
                if (items.isEmpty()) {
                    mNoItem.setVisibility(View.VISIBLE);
                    mAlbumList.setVisibility(View.GONE);
                } else {
                    mNoItem.setVisibility(View.GONE);
                    mAlbumList.setVisibility(View.VISIBLE);
                    // The adapter and the click handler share this copy, so a clicked position
                    // maps to the album shown in that row.
                    albums = new ArrayList<AlbumItem>(items);
                    mAlbumList.setAdapter(new AlbumAdapter(AlbumPickActivity.this, albums));
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Timber.i(throwable, "Fail to load Albums");
                mNoItem.setVisibility(View.VISIBLE);
                mAlbumList.setVisibility(View.GONE);
            }
        });
    }

    private void setupToolbar() {
        mTool.setBackListener(this);
        // A close icon instead of an arrow, since leaving here discards the pick.
        mTool.setBackIcon(R.drawable.btn_actionbar_close);

        mTool.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
        mTool.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.toolbar_title_color));
        mTool.setTitle(getString(R.string.album_list));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar();
        loadAlbums(getIntent());

        mAlbumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                // The position indexes albums; putExtra needs AlbumItem to be Parcelable or
                // Serializable for this call to compile.
                data.putExtra("album", albums.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Disposed before super so the callback cannot touch views of a destroyed activity.
        if (albumsSubscription != null && !albumsSubscription.isDisposed()) {
            albumsSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_albumpick;
    }

    @Override
    public void onBack() {
        // Leaving through the toolbar sets no result, so the caller receives RESULT_CANCELED.
        finish();
    }
}
