/*
 * Stand-in for a device's asset listing. Robolectric lists assets from the resource APK's zip
 * entries, and aapt writes no folder entries: for a folder of folders it names the nested files
 * ("basic/icon_off.png") where a device names the folders ("basic"). This answers list() as a
 * device does.
 */
package com.peldatia.stubs;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

@Implements(AssetManager.class)
public class DeviceAssetList extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        Set<String> names = new LinkedHashSet<>();
        for (String name : ShadowArscAssetManager10.nativeList(ptr, path)) {
            names.add(name.split("/")[0]);
        }
        return names.toArray(new String[0]);
    }
}
