/*
 * Creates one MediaPlayer per call from a URL, prepares it synchronously and starts playback.
 */
package com.calravo.voicecameratranslator.speak;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Plays speech from the speech service. Called off the main thread, since preparing a stream
 * blocks.
 */
public class CustomClass {
    private final Context context;

    private CustomClass(Context context) {
        this.context = context;
    }

    public static CustomClass getInstance(Context context) {
        // Each call returns a new object that keeps only the application context.
        return new CustomClass(context.getApplicationContext());
    }

    /** Starts playing the audio at url; null when it cannot be played. */
    public MediaPlayer createPlayer(String url) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context, Uri.parse(url));
            player.prepare();
            player.start();
            return player;
        } catch (Exception e) {
            player.release();
            return null;
        }
    }
}
