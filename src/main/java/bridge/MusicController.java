/*
 * Owns at most one MediaPlayer. Each play releases the previous player before preparing the next
 * one, and stop releases it.
 */
package bridge;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one track at a time with the platform's MediaPlayer.
 */
public final class MusicController {
  public MediaPlayer player;

  /** Replaces a track that plays. The player starts once it is prepared. */
  public void play(String uri) throws IOException {
    stop();
    MediaPlayer player = new MediaPlayer();
    // If this throws, the old player is already released and player is null, so nothing plays.
    player.setDataSource(uri);
    player.setOnPreparedListener(MediaPlayer::start);
    player.prepareAsync();
    this.player = player;
  }

  public void stop() {
    if (player != null) {
      player.release();
      player = null;
    }
  }
}
