/*
 * Keeps at most one MediaPlayer: play releases any previous player, then prepares the new URL
 * asynchronously and starts it once it is ready.
 */
package app.control;

import android.media.MediaPlayer;

import java.io.IOException;

// The media that the player panel plays.
public final class Controller {
    public static MediaPlayer current;

    public static void play(String url) throws IOException {
        stop();
        current = new MediaPlayer();
        current.setDataSource(url);
        current.setOnPreparedListener(MediaPlayer::start);
        // play returns before playback begins, so a failure during preparation does not come back
        // through its IOException.
        current.prepareAsync();
    }

    public static void stop() {
        if (current != null) {
            current.release();
            current = null;
        }
    }
}
