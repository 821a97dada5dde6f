/*
 * Lets one handler serve many views: each listener carries a fixed source id and passes it to
 * onCallbackClick on every click.
 */
package com.peldatia.bandpix.listener;

import android.view.View;

public final class ClickCallback implements View.OnClickListener {


    final ClickHandler mListener;



    /**
     * The id the handler uses to tell which view was clicked.
     */
    final int mSourceId;



    public ClickCallback(ClickHandler listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }



    @Override
    public void onClick(View v) {
        mListener.onCallbackClick(mSourceId, v);
    }



    public interface ClickHandler {


        void onCallbackClick(int sourceId, View view);
    }

}
