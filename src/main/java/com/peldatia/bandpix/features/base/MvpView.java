package com.peldatia.bandpix.features.base;

/**
 * Marker interface for views that a presenter can be attached to.
 */
public interface MvpView {
}
