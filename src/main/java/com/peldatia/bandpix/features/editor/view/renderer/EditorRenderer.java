/*
 * Editor renderer contract: save the edited image with overlay views drawn in, and choose a
 * filter.
 */
package com.peldatia.bandpix.features.editor.view.renderer;

import android.view.View;

import io.reactivex.Observable;

import com.peldatia.bandpix.features.camera.filter.FilterProcessor;

public interface EditorRenderer {
    Observable<Float> saveImage(String dest, View... overlays);
    void setFilter(FilterProcessor.FilterType filterType);
}
