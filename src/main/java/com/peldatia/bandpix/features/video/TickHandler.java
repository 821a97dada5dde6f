/*
 * Repeats a tick while running. start() records a base time and calls handleMessage directly;
 * handleMessage then schedules the next message 33 ms later (1000 / 30 in integer math) and gives
 * the listener the time elapsed since start(). stop() only clears the flag, so the loop ends at
 * the next message.
 */
package com.peldatia.bandpix.features.video;

import android.os.Handler;
import android.os.Message;

public class TickHandler extends Handler {
    private long lastTickTime = 0;
    private boolean running = false;
    private TickListener listener;

    private void markTime() {
        lastTickTime = System.currentTimeMillis();
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        // Leaves at most one pending tick, even if start() runs twice.
        removeMessages(0);
        if (running) {
            // Re-post itself roughly 30 times a second while running
            sendMessageDelayed(obtainMessage(0), 1000 / 30);
            listener.onTick(System.currentTimeMillis() - lastTickTime);

        }
    }

    public void start() {
        markTime();
        running = true;
        handleMessage(new Message());
    }

    public void stop() {
        running = false;
    }

    public interface TickListener {
        void onTick(long deltaTimeMillis);
    }

}
