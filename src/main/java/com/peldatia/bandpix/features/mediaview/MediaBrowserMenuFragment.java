/*
 * Menu bar for the media browser with edit, band and album buttons; a click on any of them reports
 * the button's view id to the host activity. The edit button's enabled look follows a stored
 * editable flag, which can be set before the views exist and is applied once they are bound.
 */
package com.peldatia.bandpix.features.mediaview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BaseFragment;

public class MediaBrowserMenuFragment extends BaseFragment {

    public interface PhotoBrowserMenuListener {

        void onMenuItemSelected(int viewId);

    }

    private PhotoBrowserMenuListener listener;
    private boolean editable;

    @BindView(R.id.btn_layout_edit)
    LinearLayout mLayoutBtnEdit;

    @BindView(R.id.btn_edit)
    ImageView mBtnEdit;

    @BindView(R.id.btn_edit_text)
    TextView mTxtvEdit;

    @BindView(R.id.btn_layout_band)
    LinearLayout mLayoutBtnBand;

    @BindView(R.id.btn_layout_album)
    LinearLayout mLayoutBtnShare;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PhotoBrowserMenuListener) {
            // onAttach throws unless the host implements the listener, so onMenuClicked can call
            // it without a null check.
            listener = (PhotoBrowserMenuListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement MediaBrowserMenuFragment.PhotoBrowserMenuListener");
        }
    }

    @OnClick({R.id.btn_layout_album, R.id.btn_layout_band, R.id.btn_layout_edit})
    public void onMenuClicked(View button){
        listener.onMenuItemSelected(button.getId());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateEditState();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_photo_browser_menu;
    }

    /**
     * The flag is stored first, so a call made before onViewCreated is not lost.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        updateEditState();
    }

    public void setVisibility(int value) {
        // This method has no null guard, so it must only be called once the views are bound.
        mLayoutBtnEdit.setVisibility(value);
        mLayoutBtnBand.setVisibility(value);
        mLayoutBtnShare.setVisibility(value);
    }

    public void updateEditState() {
        // Views are null before binding; onViewCreated applies the stored flag once they exist.
        if (mLayoutBtnEdit == null) return;

        mLayoutBtnEdit.setEnabled(editable);
        mBtnEdit.setEnabled(editable);
        // A disabled edit label is drawn at 40% opacity.
        mTxtvEdit.setAlpha(editable ? 1f : .4f);
    }
}
