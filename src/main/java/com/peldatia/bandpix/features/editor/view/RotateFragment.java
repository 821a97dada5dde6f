/*
 * Shows four rotate and flip buttons, and every click is passed as the clicked TextView to one
 * RotateListener, which tells the buttons apart.
 */
package com.peldatia.bandpix.features.editor.view;

import android.content.Context;
import android.widget.TextView;

import butterknife.OnClick;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BaseFragment;

public class RotateFragment extends BaseFragment {

    public interface RotateListener {
        void onRotate(TextView rotateButton);
    }

    private RotateListener mListener;

    public void setListener(RotateListener listener) {
        mListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that implements RotateListener becomes the listener on attach and replaces any
        // listener set before. Otherwise setListener must run before the first click, because
        // onRotateButton calls the listener without a null check.
        if (context instanceof RotateListener) {
            setListener((RotateListener)context);
        }
    }

    @OnClick({R.id.edit_rotate_left, R.id.edit_rotate_right, R.id.edit_rotate_flip, R.id.edit_rotate_mirror})
    public void onRotateButton(TextView v) {
        mListener.onRotate(v);
    }
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_rotation;
    }

}
