/*
 * Two quality levels, MEDIUM and HIGH, with no attached data.
 */
package com.peldatia.bandpix.features.camera.quality;

public enum QualityLevel {
    MEDIUM, HIGH;
}
