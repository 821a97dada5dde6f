/*
 * Lists the user's bands, sorted, below a blank header row, and opens BandAlbumPickActivity for
 * the band chosen with OK. Bands load on start, on retry and on pull-to-refresh. Each load
 * replaces the list and checks the previously chosen band again. The album screen's result, 101 or
 * 111, is passed back to this activity's caller, and this activity then finishes.
 */
package com.peldatia.bandpix.features.bandlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.BandPixRepository;
import com.peldatia.bandpix.features.bandlist.model.BandInfo;
import com.peldatia.bandpix.features.base.BaseActivity;
import timber.log.Timber;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BandPickActivity extends BaseActivity {

    @BindView(R.id.band_pick_list) ListView mListView;
    @BindView(R.id.band_pick_error) LinearLayout mErrorView;
    @BindView(R.id.band_pick_ok) TextView mOkButton;
    @BindView(R.id.band_pick_pull_to_refresh) SwipeRefreshLayout mPullToRefresh;

    BandPixRepository bandRepository;

    private boolean pickMode;

    private List<BandInfo> bands = new ArrayList<>();
    private BandListAdapter adapter;
    /**
     * The last band passed on to the album screen. It is kept so that a reload can check it again
     * in the new list.
     */
    private BandInfo selectedBand;

    private CompositeDisposable disposables = new CompositeDisposable();

    public static Intent createIntent(Context context, boolean pickMode) {
        Intent intent = new Intent(context, BandPickActivity.class);
        intent.putExtra("pickmode",pickMode);
        return intent;
    }

    @Override protected int getLayoutResId() {
        return R.layout.activity_bandpick;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAppComponent().inject(this);
        pickMode = getIntent().getBooleanExtra("pickmode",true);

        mListView.setOnItemClickListener((parent, view, position, id) -> {
            onBandItemClick(parent, view, position, id);
        });

        // The header takes list position 0, so a band's index is its list position minus 1
        // everywhere below.
        View view = getLayoutInflater().inflate(R.layout.view_list_header_blank, null, false);
        mListView.addHeaderView(view);

        loadBands();

        mPullToRefresh.setOnRefreshListener(() -> {
            onRefreshBands();
        });


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Closes on resume when the repository reports no login. Otherwise OK is enabled only
        // while a band row, at position 1 or above, is checked.
        if (!bandRepository.isLoggedIn()){
            finish();
        } else {
            setOkEnabled(mListView.getCheckedItemPosition()>=1);
        }
    }

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * Replaces the list with the new result, sorted by BandInfo's natural order, and builds a new
     * adapter over it.
     */
    private void showBands(List<BandInfo>bands1) throws Exception {
        setErrorVisible(false);

        bands = bands1;

        // Sorts in place the list object that the repository returned.
        Collections.sort(bands);

        adapter = new BandListAdapter(getApplicationContext(), bands);
        mListView.setAdapter(adapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setItemsCanFocus(false);

        if (selectedBand != null) {
            // indexOf uses BandInfo.equals, so the earlier choice is found in the new list only if
            // equals matches across loads.
            int position = bands.indexOf(selectedBand);
            if (position != -1) {
                // list positions are shifted by the blank header view
                mListView.setItemChecked(position + 1, true);
            }
            // OK is enabled whenever a band was picked before, even when it was not found in the
            // new list.
            setOkEnabled(true);
        }
    }

    private void onLoadError(Throwable throwable) throws Exception {
        Timber.e("subscribe error" + throwable.toString());
        setErrorVisible(true);
    }

    private void setErrorVisible(boolean error) {
        if (error) {
            mErrorView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mErrorView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A tap on the header also enables OK, and onBandPick then ignores position 0.
     */
    private void onBandItemClick(AdapterView parent, View view, int position, long id) {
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

    private void loadBands() {
        Disposable disposable = bandRepository
                .getBandList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bands1 -> {
                      showBands(bands1);
                },throwable -> {
                      onLoadError(throwable);
                });
        disposables.add(disposable);
    }

    /**
     * The spinner stops at once, while the load itself continues asynchronously.
     */
    private void onRefreshBands() {
        loadBands();
        mPullToRefresh.setRefreshing(false);
    }

    /**
     * Example: in pick mode the album screen finishes with 101, and this activity returns 101 with
     * the same data and closes, so the caller sees one result. Other codes, such as the one from
     * Back, leave this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // pass the album pick result on to the caller
        if (resultCode == 101 || resultCode == 111) {
            setResult(resultCode,data);
            finish();
        }
    }

    @OnClick(R.id.band_pick_retry) void onRetry() {
        loadBands();
    }

    @OnClick(R.id.band_pick_back) void onBackPress() {
        onBackPressed();
    }

    @OnClick(R.id.band_pick_ok)
    void onBandPick() {
        int position = mListView.getCheckedItemPosition();
        // Position -1, with nothing checked, and position 0, the header, are both ignored.
        if (position >= 1) {
            selectedBand = bands.get(position - 1);
        } else {
            return;
        }

        // Uses request code 101. onActivityResult looks only at the result code.
        startActivityForResult(BandAlbumPickActivity.createIntent(this,selectedBand,pickMode),101);


    }

 }
