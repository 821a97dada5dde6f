/*
 * Hosts a SeekBar with a title and a value label for collage adjustments, and forwards every
 * SeekBar event to the hosting context's OnSeekBarChangeListener. While the user drags, the label
 * switches to a pressed color, and it returns to a released color on release. Callers drive the
 * fragment through setProgress, setTitle and setContentText, which write straight to the bound
 * views. Each progress value is also remembered in a map under the current seekIndex.
 */
package com.peldatia.bandpix.features.collage;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.peldatia.bandpix.R;
import com.peldatia.bandpix.features.base.BaseFragment;

import java.util.HashMap;

public class CollageProgressFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Taken from the attaching context when that context implements OnSeekBarChangeListener. Each
     * SeekBar callback below is forwarded to it.
     */
    private OnSeekBarChangeListener seekListener;

    /**
     * Maps seekIndex to the last progress seen for it. A later value for the same index replaces
     * the earlier one.
     */
    private HashMap<Integer, Integer> progressMap = new HashMap<>();
    private int seekIndex;

    @BindView(R.id.collage_seek)
    SeekBar mSeekBar;
    @BindView(R.id.seekbar_title)
    TextView mTitle;
    @BindView(R.id.seekbar_content)
    TextView mContent;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnSeekBarChangeListener) {
            this.seekListener = (OnSeekBarChangeListener) context;
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_collage_menu_sub;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Looks up the SeekBar again from the inflated view and registers this fragment as its
        // listener, so SeekBar events pass through the methods below before they reach the host.
        mSeekBar = view.findViewById(R.id.collage_seek);
        mSeekBar.setOnSeekBarChangeListener(this);

        return view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for changes made in code as well. For example, setProgress(40) from another value
        // records 40 and forwards it with fromUser false.
        progressMap.put(seekIndex, progress);
        seekListener.onProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seekListener.onStartTrackingTouch(seekBar);
        // The label is recolored after the event is forwarded and keeps the pressed color for the
        // whole drag.
        mContent.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(),R.color.seekbar_pressed_color));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekListener.onStopTrackingTouch(seekBar);
        mContent.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(),R.color.seekbar_released_color));
    }


    /**
     * These setters write to the bound views, so they work only after the view has been created.
     */
    public void setProgress(int progress) {
        mSeekBar.setProgress(progress);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setContentText(String text){
        mContent.setText(text);
    }



}
