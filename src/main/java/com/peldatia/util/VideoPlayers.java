package com.peldatia.util;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Builds, starts, stops and releases the players of the media browser, the share screen and the
 * video editor. A player is built prepared on its URI and starts only when asked to play.
 */
public final class VideoPlayers {

    private VideoPlayers() {
    }

    public static SimpleExoPlayer createPlayer(Context context, Uri uri, boolean playWhenReady) {
        return createPlayer(context, uri, playWhenReady, 0);
    }

    public static SimpleExoPlayer createPlayer(Context context, Uri uri, boolean playWhenReady, long positionMs) {
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context.getApplicationContext()).build();
        // The video editor builds its player off the main thread, as the player of the code's era allowed.
        player.setThrowsWhenUsingWrongThread(false);
        player.setMediaItem(MediaItem.fromUri(uri), positionMs);
        player.setPlayWhenReady(playWhenReady);
        player.prepare();
        return player;
    }

    public static void play(SimpleExoPlayer player) {
        player.setPlayWhenReady(true);
    }

    public static void pause(SimpleExoPlayer player) {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /** Back to the start, paused, kept for the next play. */
    public static void reset(SimpleExoPlayer player) {
        player.setPlayWhenReady(false);
        player.seekTo(0);
    }

    /** Back to the start after the end was reached; the user starts it again. */
    public static void rewind(SimpleExoPlayer player) {
        player.seekTo(0);
        player.setPlayWhenReady(false);
    }

    public static void release(SimpleExoPlayer player) {
        if (player != null) {
            player.release();
        }
    }
}
