package com.peldatia.bandpix.features.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import butterknife.OnClick;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.data.model.Media;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.features.base.BaseActivity;
import com.peldatia.bandpix.features.base.BaseFragment;

import java.io.File;

import javax.inject.Inject;

public class ShareFragment extends BaseFragment {
    private ShareFragment.ShareListener listener;
    private Media media;
    private Context mContext;

    @Inject AppPreferences sessionManager;

    /**
     * Static so the activity's toolbar button can share without the fragment. The chooser is
     * titled with the share string.
     */
    public static void shareImage(Activity activity, Media media) {
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);

        Uri fileProviderUri = FileProvider.getUriForFile(activity, "com.peldatia.bandpix.provider", new File(media.getPath()));
        sharingIntent.putExtra(Intent.EXTRA_STREAM, fileProviderUri);

        sharingIntent.setType(getMimeType(media));
        activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.photo_browser_share)));
    }

    /**
     * setPackage limits delivery to one app. If it is not installed, startActivity throws
     * ActivityNotFoundException and a market: VIEW intent opens that package's store page instead.
     */
    public static void shareToBand(Context context, Media media) {
        File file = new File(media.getPath());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(media));

        Uri uri = FileProvider.getUriForFile(context, "com.peldatia.bandpix.provider", file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        try {
            intent.setPackage("com.nhn.android.band");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.nhn.android.band"));
            context.startActivity(marketIntent);
        }
    }

    /**
     * The media is stored as a parcelable argument, which onCreate reads back.
     */
    public static  ShareFragment newInstance(Media mediaArgs) {
        Bundle args = new Bundle();
        ShareFragment instance = new ShareFragment();
        args.putParcelable("share_item", mediaArgs);
        instance.setArguments(args);

        return instance;
    }

    private static String getMimeType(Media media) {
        return media.isVideo() ? "video/*" : "image/*";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements ShareListener; otherwise it stays
        // null.
        if (context instanceof ShareFragment.ShareListener) {
            listener = (ShareListener) context;
        }
        mContext = context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity, because injection goes through its app component.
        if (getArguments() != null) {
            media = getArguments().getParcelable("share_item");
        }
        ((BaseActivity)getActivity()).getAppComponent().inject(this);
    }

    @OnClick(R.id.share_band)
    void onBand() {
        shareToBand(getContext(), media);
    }

    @OnClick(R.id.share_band_album)
    void onBandAlbum() {
        listener.onBandAlbumRequested();
    }

    @OnClick({R.id.share_insta, R.id.share_facebook})
    void onFacebookSelected(LinearLayout button) {
        // One handler serves both buttons, and the target package is chosen by the clicked
        // button's id. If that app is missing, a cancelable dialog asks the user to install it,
        // and its confirm button only closes it.
        File file = new File(media.getPath());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getMimeType(media));

        Uri uri = FileProvider.getUriForFile(mContext, "com.peldatia.bandpix.provider", file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        String packageName = "";

        switch (button.getId()) {
            case R.id.share_facebook:
                packageName = "com.facebook.katana";
                break;
            case R.id.share_insta:
                packageName = "com.instagram.android";
                break;
        }

        try {
            intent.setPackage(packageName);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            new androidx.appcompat.app.AlertDialog.Builder(mContext)
                    .setCancelable(true)
                    .setMessage(getString(R.string.share_popup_install))
                    .setPositiveButton(getString(R.string.confirm), null)
                    .show();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_share;
    }

    public interface ShareListener {
        void onBandAlbumRequested();
    }
}
