/*
 * Shows a grid of collage layout thumbnails, and a tap on one opens CollageEditActivity with the
 * tapped position as the layout type. A boolean extra read in onCreate chooses the mode. For an
 * external request, the editor is started for a result, and an OK reply is forwarded to this
 * screen's caller before the screen finishes. Otherwise the editor is simply started. The
 * toolbar's back action finishes the screen.
 */
package com.peldatia.bandpix.features.collage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BackNavigationToolBar;
import com.peldatia.bandpix.features.base.BaseActivity;
import com.peldatia.bandpix.features.mediapicker.CollageEditActivity;

/**
 *
 * 커스텀 콜라즈 타입 선택 화면
 */
public class CustomCollageActivity extends BaseActivity implements BackNavigationToolBar.BackListener{
    /**
     * A single request code, used both when launching the editor for a result and when matching
     * its reply in onActivityResult.
     */
    private static int collageRequestCode = 1;
    @BindView(R.id.custom_collage_grid)
    GridView mGridView;
    @BindView(R.id.custom_collage_tool)
    BackNavigationToolBar mTool;
    /**
     * Puts the mode flag under the same "request_for_external" key that onCreate reads back. For
     * example, createIntent(ctx, true) makes a grid tap start the editor for a result and forward
     * an OK reply.
     */
    public static Intent createIntent(Context context, boolean requestForExternal){
        Intent i = new Intent(context, CustomCollageActivity.class);
        i.putExtra("request_for_external", requestForExternal);
        return i;
    }
    /**
     * Defaults to false, which also covers an intent launched without extras.
     */
    private boolean requestForExternal = false;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK reply carrying this request code is forwarded, with the editor's data intent
        // passed unchanged as this screen's result. Cancellation or any other code leaves this
        // screen open.
        if(resultCode == Activity.RESULT_OK && requestCode == collageRequestCode){
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras returns null when the intent has no extras, hence the check. The click
        // listener reads requestForExternal only at tap time.
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            requestForExternal = extras.getBoolean("request_for_external");
        }
        mGridView.setAdapter(new CollageImageAdapter(this));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The grid position goes straight through as the collage type, so the adapter's
                // array order decides which type each cell opens. The arrays list 01, 03, 02, so
                // position 1 shows the 03 thumbnail and opens type 1.
                Intent intent = CollageEditActivity.createTypeIntent(CustomCollageActivity.this, i, requestForExternal);
                if (requestForExternal){
                    startActivityForResult(intent, collageRequestCode);
                }else{
                    startActivity(intent);
                }
            }
        });
        mTool.setBackListener(this);
        mTool.setTitle(getString(R.string.collage_custom));
        mTool.setBackIcon(R.drawable.btn_actionbar_arrow);
        mTool.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
        mTool.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.toolbar_title_color));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_custom_collage;
    }

    @Override
    public void onBack() {
        finish();
    }

    /**
     * Holds two parallel arrays of 28 drawable ids. getCount uses the on array's length while
     * getView draws from the off array, so the two arrays must stay the same length.
     */
    class CollageImageAdapter extends BaseAdapter{
        private Context mContext;
        private int[] collageOffIcons = {R.drawable.img_collage_01_off, R.drawable.img_collage_03_off, R.drawable.img_collage_02_off
                , R.drawable.img_collage_04_off, R.drawable.img_collage_05_off, R.drawable.img_collage_06_off, R.drawable.img_collage_07_off
                , R.drawable.img_collage_08_off, R.drawable.img_collage_09_off, R.drawable.img_collage_10_off, R.drawable.img_collage_11_off
                , R.drawable.img_collage_12_off, R.drawable.img_collage_13_off, R.drawable.img_collage_14_off, R.drawable.img_collage_15_off
                , R.drawable.img_collage_16_off, R.drawable.img_collage_17_off, R.drawable.img_collage_18_off, R.drawable.img_collage_19_off
                , R.drawable.img_collage_20_off, R.drawable.img_collage_21_off, R.drawable.img_collage_22_off, R.drawable.img_collage_23_off
                , R.drawable.img_collage_24_off, R.drawable.img_collage_25_off, R.drawable.img_collage_26_off, R.drawable.img_collage_27_off
                , R.drawable.img_collage_28_off };
        private int[] collageOnIcons = {R.drawable.img_collage_01_on, R.drawable.img_collage_03_on, R.drawable.img_collage_02_on
                , R.drawable.img_collage_04_on, R.drawable.img_collage_05_on, R.drawable.img_collage_06_on, R.drawable.img_collage_07_on
                , R.drawable.img_collage_08_on, R.drawable.img_collage_09_on, R.drawable.img_collage_10_on, R.drawable.img_collage_11_on
                , R.drawable.img_collage_12_on, R.drawable.img_collage_13_on, R.drawable.img_collage_14_on, R.drawable.img_collage_15_on
                , R.drawable.img_collage_16_on, R.drawable.img_collage_17_on, R.drawable.img_collage_18_on, R.drawable.img_collage_19_on
                , R.drawable.img_collage_20_on, R.drawable.img_collage_21_on, R.drawable.img_collage_22_on, R.drawable.img_collage_23_on
                , R.drawable.img_collage_24_on, R.drawable.img_collage_25_on, R.drawable.img_collage_26_on, R.drawable.img_collage_27_on
                , R.drawable.img_collage_28_on};

        public CollageImageAdapter(Context context){
            mContext = context;
        }

        @Override
        public int getCount() {
            return collageOnIcons.length;
        }

        @Override
        public Object getItem(int i) {
            // Items carry no data object and every id is 0. Clicks rely on position alone.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            //no recycled view, so create a new one
            if(convertView == null){
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            } else{
                // A recycled cell can be cast to ImageView because this adapter only ever creates
                // ImageViews.
                imageView = (ImageView) convertView;
            }

            // Every cell shows the off thumbnail; collageOnIcons is read only for its length.
            imageView.setImageResource(collageOffIcons[position]);
            return imageView;
        }
    }
}
