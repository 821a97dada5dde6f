/*
 * Screen that shows open-source license text read from an asset file, under a toolbar with a back
 * arrow. onCreate styles the toolbar, then reads the whole asset into the body TextView. The
 * toolbar's back callback is routed to the normal back press.
 */
package com.peldatia.bandpix.features.camera.setting;

import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BackNavigationToolBar;
import com.peldatia.bandpix.features.base.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LicenseActivity extends BaseActivity implements BackNavigationToolBar.BackListener{

    @BindView(value = R.id.toolbar)
    BackNavigationToolBar mToolBar;
    @BindView(value = R.id.body)
    TextView body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mToolBar and body are used directly after this call, so they must already refer to views
        // by this point.
        super.onCreate(savedInstanceState);
        mToolBar.setBackListener(this);
        mToolBar.setTitle(getString(R.string.setting_open_source));
        mToolBar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.toolbar_title_color));
        mToolBar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.background));
        mToolBar.setBackIcon(R.drawable.btn_actionbar_arrow);

        // Read the bundled open source license text line by line
        StringBuilder stringBuilder = new StringBuilder();
        // try-with-resources closes the reader and its asset stream even when opening or reading
        // fails part way.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader( getAssets().open("license/License_NAVER_BandPix_Android.txt")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
                // readLine strips line endings, so a newline is re-added after each line, which
                // also leaves one at the end of the text.
                stringBuilder.append("\n");
            }
        } catch (IOException e) {
            // On a read error, any text already read is kept and the exception message is appended
            // after it.
            stringBuilder.append(e.getMessage());
        }
        body.setText(stringBuilder.toString());
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_license;
    }

    @Override
    public void onBack() {
        onBackPressed();
    }
}
