/*
 * Drives the loader's frame timer from its source. A GIF supplies each frame's own duration and
 * raw frames use the shared frameDelay. Each tick queues a FrameRunnable on the loader's executor,
 * and the end restarts playback.
 */
package com.peldatia.bandpix.util;

class FrameTimerImpl extends GifFrameLoader.FrameTimer {

    final GifFrameLoader loader;

    FrameTimerImpl(GifFrameLoader loader) {
        // FrameTimer is an inner class of GifFrameLoader, so it needs the outer instance for its
        // super call.
        loader.super();
        this.loader = loader;
    }

    @Override
    public long getFrameDelay(int index) {
        switch (loader.sourceType) {
            case RAW_FILES:
                return loader.frameDelay.get();
            case ENCODED_GIF:
                return loader.gifDrawable.getFrameDuration(index);
        }
        // 70 ms is used while no source type is set.
        return 70;
    }

    @Override
    public void onFinish() {
        // progress has just been reset to 0, so advance posts frame 0 again and playback loops.
        advance();
    }

    @Override
    public void onProgress(int index) {
        loader.executor.execute(new FrameRunnable(this, index));
    }
}
