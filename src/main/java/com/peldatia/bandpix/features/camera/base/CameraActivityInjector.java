/*
 * Writes the context, preferences and remote service into the package-private fields of a
 * CameraBaseActivity. Each setter assigns one field with no checks. These values must be set
 * before code that reads them, such as the version check, runs.
 */
package com.peldatia.bandpix.features.camera.base;

import android.content.Context;

import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.data.remote.BandPixService;

public final class CameraActivityInjector {
  public static void setContext(CameraBaseActivity target, Context arg) {
    target.mContext = arg;
  }

  public static void setDataStore(CameraBaseActivity target, AppPreferences arg) {
    target.dataStore = arg;
  }

  public static void setBandPixService(CameraBaseActivity target, BandPixService arg) {
    target.bandPixService = arg;
  }
}
