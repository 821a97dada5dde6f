/*
 * Assigns a presenter straight into the activity's package-visible presenter field.
 */
package com.peldatia.bandpix.features.mediapicker;

public final class CollagePreviewFieldSetter {
    public static void setPresenter(CollagePreviewActivity instance, MediaPickerPresenter value) {
        instance.presenter = value;
    }
}
