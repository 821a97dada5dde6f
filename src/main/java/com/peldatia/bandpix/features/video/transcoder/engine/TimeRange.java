package com.peldatia.bandpix.features.video.transcoder.engine;

/**
 * The part of a video to keep, in microseconds of the source.
 */
public class TimeRange {
    public final long startUs;
    public final long endUs;

    public TimeRange(long startUs, long endUs) {
        this.startUs = startUs;
        this.endUs = endUs;
    }

    public boolean contains(long timeUs) {
        return timeUs >= startUs && timeUs <= endUs;
    }

    @Override
    public String toString() {
        return "TimeRange[" + startUs + ".." + endUs + "us]";
    }
}
