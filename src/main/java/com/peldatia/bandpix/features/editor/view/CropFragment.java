/*
 * Lets the user pick a crop aspect mode for a CropView with five text buttons, and passes the
 * image, crop rectangle and touch listener through to that view. The chosen button is marked
 * selected and tinted, and free mode is chosen when the view is created. Every method that touches
 * mCropView needs the view to be bound first.
 */
package com.peldatia.bandpix.features.editor.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BaseFragment;
import com.peldatia.bandpix.features.crop.CropView;

public class CropFragment extends BaseFragment {

    @BindView(R.id.editor_crop_view)
    CropView mCropView;

    @BindView(R.id.crop_free)
    TextView mFree;

    @BindView(R.id.crop_square)
    TextView mSquare;

    @BindView(R.id.crop_wide)
    TextView mWide;

    @BindView(R.id.crop_tall)
    TextView mTall;

    @BindView(R.id.crop_narrow)
    TextView mNarrow;

    private TextView selectedButton;
    /**
     * Kept so that selectCropRect can signal onTouchDown on each mode change, even though it was
     * attached before.
     */
    private CropView.CropTouchListener cropTouchListener;

    public void attachTouchListener(CropView.CropTouchListener listener){
        cropTouchListener = listener;
        // Also handed to the crop view, which reports its own touches through it.
        mCropView.setCropTouchListener(listener);
    }

    public RectF getCropRatio(){
        return mCropView.getCropRatio();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Free mode is the default each time the view is created.
        selectCropRect(mFree);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_crop;
    }

    @OnClick({R.id.crop_free, R.id.crop_square, R.id.crop_wide, R.id.crop_tall, R.id.crop_narrow})
    public void selectCropRect(TextView v){
        // A mode change is reported to the listener as the start of a touch.
        if(cropTouchListener != null) cropTouchListener.onTouchDown();
        if(selectedButton != null) {
            selectedButton.setSelected(false);
            // Restores the previous button to opaque white.
            selectedButton.setTextColor(0xffffffff);
        }
        selectedButton = v;
        selectedButton.setSelected(true);
        selectedButton.setTextColor(Color.parseColor("#00b490"));
        // An id outside these five cases leaves the crop mode unchanged.
        switch (selectedButton.getId()){
            case R.id.crop_free:
                mCropView.setCropMode(CropView.CropMode.FREE);
                break;
            case R.id.crop_square:
                mCropView.setCropMode(CropView.CropMode.SQUARE);
                break;
            case R.id.crop_wide:
                mCropView.setCropMode(CropView.CropMode.WIDE);
                break;
            case R.id.crop_tall:
                mCropView.setCropMode(CropView.CropMode.TALL);
                break;
            case R.id.crop_narrow:
                mCropView.setCropMode(CropView.CropMode.NARROW);
                break;
        }
    }

    public void setCropRatio(RectF rectF) {
        mCropView.setCropRatio(rectF);
    }

    public void setImage(Bitmap bitmap) {
        mCropView.setImage(bitmap);
    }
}
