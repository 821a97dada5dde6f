/*
 * Holds one Activity and hands it to ActivityContextFactory as a Context; the factory rejects a
 * null activity.
 */
package com.peldatia.bandpix.di.module;

import android.app.Activity;
import android.content.Context;

public class ActivityModule {

    private Activity activity;


    public ActivityModule(Activity activity) {
        this.activity = activity;
    }

    Context getContext(){
        return activity;
    }
}
