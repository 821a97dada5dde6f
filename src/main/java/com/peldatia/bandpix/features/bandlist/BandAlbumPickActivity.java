/*
 * Lists one band's albums for the user to choose from and returns the choice to the caller.
 * Loading runs as a chain: loadAlbums fetches the band's unassigned photos and adds an all-photos
 * entry at position 0, then loadFirstAlbums fetches the first album page and creates the adapter.
 * Scrolling to the end fetches further pages with the paging cursor. Tapping a row enables OK,
 * which puts the band and album into the result intent, saves them to account preferences in pick
 * mode, and finishes.
 */
package com.peldatia.bandpix.features.bandlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.BandPixRepository;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.data.remote.BandOpenApi;
import com.peldatia.bandpix.features.base.BaseActivity;
import com.peldatia.bandpix.features.bandlist.model.AlbumInfo;
import com.peldatia.bandpix.features.bandlist.model.BandInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BandAlbumPickActivity extends BaseActivity {

    @BindView(R.id.band_album_list) ListView mList;
    @BindView(R.id.band_album_band_name) TextView mBandNameView ;
    @BindView(R.id.band_album_pick_error) LinearLayout mErrorView;
    @BindView(R.id.band_pick_ok) TextView mOkButton;

    /**
     * When true, OK stores the chosen band and album in account preferences and returns 101. When
     * false it only returns 111. onCreate defaults it to true if the extra is missing.
     */
    private boolean pickMode;

    BandPixRepository bandRepository;

    private String bandKey;
    private String bandName;
    private String bandCover;

    /**
     * Backs the adapter. Once loaded, index 0 is the all-photos entry. No header view is added, so
     * list positions equal indices here.
     */
    private List<AlbumInfo> albums = new ArrayList<>();

    private ArrayList<String> selectedKeys = new ArrayList<>();

    /**
     * Created only in onFirstAlbumsLoaded and null before the first page arrives. loadAlbums
     * checks for null before notifying it.
     */
    private AlbumListAdapter adapter ;
    /**
     * True while the last response carried next_params, meaning another page can be requested.
     */
    private boolean hasMore ;
    private boolean loadingMore;

    /**
     * Paging of the last response. Its next_params.after is the cursor for the next page.
     */
    private BandOpenApi.Paging paging;

    private AlbumInfo allPhotosAlbum;

    AppPreferences session;

    /**
     * Holds the page requests made while scrolling and is disposed only in onDestroy.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Holds the initial photos-then-first-page chain. It is cleared on each reload, so a retry
     * drops the previous chain.
     */
    private CompositeDisposable reloadDisposables = new CompositeDisposable();

    /**
     * Packs the band's key, name and cover URL and the pick mode as string-keyed extras, which
     * onCreate reads back.
     */
    public static Intent createIntent(Context context, BandInfo band, boolean pickMode) {
        Intent intent = new Intent(context, BandAlbumPickActivity.class);
        intent.putExtra("bandkey",band.getBandKey());
        intent.putExtra("bandname",band.getBandName());
        intent.putExtra("bandcover",band.getCoverUrl());
        intent.putExtra("pickmode",pickMode);
        return intent;
    }

    @Override protected int getLayoutResId() {
        return R.layout.activity_band_album;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAppComponent().inject(this);
        bandKey = getIntent().getStringExtra("bandkey");
        bandName = getIntent().getStringExtra("bandname");
        bandCover = getIntent().getStringExtra("bandcover");
        pickMode = getIntent().getBooleanExtra("pickmode", true);

        mBandNameView.setText(bandName);

        // Single choice makes getCheckedItemPosition report the tapped row, and onBandPick reads
        // that position.
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        mList.setOnItemClickListener((parent, view, position, id) -> {
            onAlbumItemClick(parent, view, position, id);
        });

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page once the end of the list is visible
                final int lastItem = firstVisibleItem + visibleItemCount;
                // Example: with 10 items and rows 6 to 9 visible, 6 + 4 = 10 equals
                // totalItemCount, so the end has been reached.
                if (lastItem == totalItemCount) {
                    // An empty list also meets 0 + 0 == 0. It is skipped so that no page is asked
                    // for before anything has loaded.
                    if (totalItemCount == 0) {
                        return;
                    }
                    // loadingMore blocks a second request while onScroll keeps firing during the
                    // same fetch. showAlbums and onLoadMoreError clear it.
                    if (hasMore && !loadingMore) {
                        // paging is non-null here, because hasMore becomes true only after a
                        // response has assigned paging.
                        String after = paging.next_params.after;
                        loadMoreAlbums(after);
                    }
                }
            }
        });

        loadAlbums();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume starts with OK disabled, even if a row is still checked from before.
        setOkEnabled(false);
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        reloadDisposables.dispose();
        super.onDestroy();
    }

    /**
     * Appends a further page, refreshes the list and moves the cursor on. loadingMore is cleared
     * last, so onScroll can then request the next page.
     */
    private void showAlbums(BandOpenApi.Albums musicList) throws Exception {
        setErrorVisible(false);
        for (AlbumInfo p:musicList.getAlbumInfoList()){
            albums.add(p);
        }
        adapter.notifyDataSetChanged();
        paging = musicList.getPaging();
        // A response without next_params stops further page requests until onFirstAlbumsLoaded
        // sets hasMore again.
        hasMore = paging.next_params != null;
        loadingMore = false;
    }

    /**
     * The error view and the list are never shown together: one is VISIBLE while the other is
     * GONE.
     */
    private void setErrorVisible(boolean error) {
        if (error) {
            mErrorView.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
        } else {
            mErrorView.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any tap enables OK. The choice itself is read later from the list's checked position.
     */
    private void onAlbumItemClick(AdapterView parent, View view, int position, long id) {
        setOkEnabled(true);
    }

    private void setOkEnabled(boolean enabled) {
        mOkButton.setClickable(enabled);
        if (enabled) {
            mOkButton.setTextColor(Color.parseColor("#00c5a7"));
        } else {
            mOkButton.setTextColor(Color.parseColor("#bbbdc1"));
        }
    }

    /**
     * Appends the first page after the all-photos entry. It then builds a new adapter over albums
     * and attaches it, replacing any earlier one, and records paging for the scroll listener.
     */
    private void onFirstAlbumsLoaded(BandOpenApi.Albums musicList) throws Exception {

            setErrorVisible(false);
            for (AlbumInfo p:musicList.getAlbumInfoList()){
                albums.add(p);
            }
            adapter = new AlbumListAdapter(getApplicationContext(),albums);
            mList.setAdapter(adapter);
            paging = musicList.getPaging();
             hasMore = paging.next_params != null;

    }

    /**
     * Clearing the flag lets a later scroll retry the same cursor, since paging was not moved on.
     */
    private void onLoadMoreError(Throwable throwable) throws Exception {
        loadingMore = false;
        setErrorVisible(true);
    }

    /**
     * Each failure in the initial chain shows the error view, whose retry button runs loadAlbums
     * again.
     */
    private void onAlbumsError(Throwable throwable) throws Exception {
        setErrorVisible(true);
    }

    private void onAllPhotosError(Throwable throwable) throws Exception {
        setErrorVisible(true);
    }

    /**
     * photos is a raw List from getPhotoList. Example: 10 photos give subList(0, 4), the first
     * four, while 3 photos are used as they are.
     */
    private void addAllPhotosAlbum(List photos) throws Exception {
        // the all-photos entry previews at most four photos
        allPhotosAlbum =
                photos.size() > 4 ?
                        new AlbumInfo(getString(R.string.all_photos),photos.subList(0, 4)) :
                        new AlbumInfo(getString(R.string.all_photos),photos);
        // It is added before the first album page is requested, so it sits at index 0, which
        // onBandPick treats as having no album key.
        albums.add(allPhotosAlbum);
        // Album loading starts only after the photo list succeeds. If that request fails, no
        // albums are fetched.
        loadFirstAlbums();
    }

    private void loadMoreAlbums(String after) {
        loadingMore = true;
        // Requests 4 albums after the cursor. Results are observed on the main thread, so
        // showAlbums can touch views.
        Disposable disposable = bandRepository
                .getAlbums(bandKey, 4, after)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(musicList -> {
                    showAlbums(musicList);
                },throwable -> {
                    onLoadMoreError(throwable);
                });
        disposables.add(disposable);
    }

    private void loadAlbums() {
        // Clearing stops a still-running earlier chain, so a retry does not add a second
        // all-photos entry or a duplicate first page.
        reloadDisposables.clear();
        // Emptying albums and notifying the existing adapter blanks the list while the reload
        // runs.
        albums.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        Disposable disposable = bandRepository
                .getPhotoList(bandKey, "unassigned")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(photos -> {
                    addAllPhotosAlbum(photos);
                },throwable -> {
                    onAllPhotosError(throwable);
                });
        reloadDisposables.add(disposable);
    }

    private void loadFirstAlbums() {
        Disposable disposable = bandRepository
                .getAlbumsFirstPage(bandKey, 4)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(musicList -> {
                     onFirstAlbumsLoaded(musicList);
                },throwable -> {
                    onAlbumsError(throwable);
                });
        // Kept in reloadDisposables, so a retry also cancels this first-page request.
        reloadDisposables.add(disposable);
    }

    @OnClick(R.id.band_album_pick_retry) void onRetry() {
        loadAlbums();
    }

    @OnClick(R.id.band_pick_back) void onBackPress() {
        onBackPressed();
    }

    @OnClick(R.id.band_pick_ok)
    void onBandPick() {

        // OK is made clickable only by a row tap, so a row is checked when this runs.
        Intent intent =  new Intent();
        // position 0 is the all-photos entry, which has no album key
        intent.putExtra("albumkey",mList.getCheckedItemPosition()==0?"":albums.get(mList.getCheckedItemPosition()).getAlbumKey());
        intent.putExtra("bandkey",bandKey);
        intent.putExtra("bandname",bandName);
        // The album name comes from the checked entry, so position 0 gives the all-photos label.
        intent.putExtra("albumname",albums.get(mList.getCheckedItemPosition()).getAlbumName());
        // 111 means the choice was returned without saving. Pick mode changes it to 101 after
        // saving, and BandPickActivity passes either code on.
        int resultCode = 111;
        if (pickMode) {
            // Unlike the albumkey extra above, this stores getAlbumKey() of the checked entry even
            // at position 0.
            session.getAccountPreferences().saveBandAlbum(bandKey, bandName,albums.get(mList.getCheckedItemPosition()).getAlbumKey(),albums.get(mList.getCheckedItemPosition()).getAlbumName(),bandCover);
            resultCode = 101;

        }
        setResult(resultCode,intent);

        finish();

    }

 }
