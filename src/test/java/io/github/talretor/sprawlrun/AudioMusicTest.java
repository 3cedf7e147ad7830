/*
 * Drives the audio and music channels through the messenger and checks the effects on
 * VolumeController, MusicController and the shadowed audio services. It covers fade timing, audio
 * focus, replacement of a running fade or track, and immediate answers when nothing is playing.
 */
package io.github.talretor.sprawlrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;

import app.bridge.AudioMethodHandler;
import app.bridge.DocumentMethodHandler;
import app.bridge.VolumeController;

import bridge.MusicController;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import io.flutter.embedding.engine.dart.DartMessenger.Reply;

@RunWith(RobolectricTestRunner.class)
public class AudioMusicTest extends AppTest {
  /**
   * One fade is 25 steps of 20 ms, 500 ms in all.
   */
  private static final long WHOLE_FADE = 20L * VolumeController.FADE_STEPS;

  private static VolumeController controller() {
    return ((AudioMethodHandler) messenger().handler(PREFIX + "audio")).controller;
  }

  @Test
  public void audioFadesInStepByStepAndStopsAfterFadingOut() {
    launch();
    AudioManager audio = app.getSystemService(AudioManager.class);
    assertTrue(send("audio", "start", Map.of("volume", 0.5)).answered);
    VolumeController controller = controller();
    assertSame(controller.focusRequest, shadowOf(audio).getLastAudioFocusRequest().audioFocusRequest);
    // Runs only the step posted for now: 0.5 / 25 = 0.02.
    idle(0);
    assertEquals(0.5f / VolumeController.FADE_STEPS, controller.volume, 1e-6f);
    idle(WHOLE_FADE);
    assertEquals(0.5f, controller.volume, 1e-6f);
    assertNull(controller.fadeTask);

    Reply stop = send("audio", "stop", null);
    // At 460 ms the fade-out still has steps left, so the call is unanswered and the track still
    // exists.
    idle(WHOLE_FADE - 40);
    assertFalse(stop.answered);
    assertNotNull(controller.track);
    // The last steps end the fade, stop the controller and answer null.
    idle(40);
    assertTrue(stop.answered);
    assertNull(stop.value);
    assertNull(controller.track);
    assertEquals(0f, controller.volume, 1e-6f);
    assertSame(controller.focusRequest, shadowOf(audio).getLastAbandonedAudioFocusRequest());
  }

  @Test
  public void aNewFadeReplacesTheOneUnderWayAndStopWithNothingPlayingAnswersAtOnce() {
    launch();
    // There is no controller yet, so stop answers at once.
    assertTrue(send("audio", "stop", null).answered);
    send("audio", "start", Map.of("volume", 1.0));
    idle(100);
    // Sent 100 ms into the fade to 1.0, this fade replaces it; 1000 ms later only the new target
    // 0.2 has been reached.
    send("audio", "fade", Map.of("volume", 0.2));
    idle(2 * WHOLE_FADE);
    assertEquals(0.2f, controller().volume, 1e-6f);
    assertTrue(send("audio", "unknown", null).notImplemented);
    assertTrue(send("music", "unknown", null).notImplemented);
  }

  @Test
  public void musicPlaysATrackReplacingTheLastAndStops() {
    launch();
    String first = "content://tracks/one.mp3";
    String second = "content://tracks/two.mp3";
    // A shadow player needs media info before a source can prepare: here a 60000 ms duration and
    // no preparation delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), new ShadowMediaPlayer.MediaInfo(60000, 0));
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new ShadowMediaPlayer.MediaInfo(60000, 0));
    MusicController music = (MusicController) ((DocumentMethodHandler) messenger().handler(PREFIX + "music")).target;

    assertTrue(send("music", "stop", null).answered);
    assertTrue(send("music", "play", Map.of("uri", first)).answered);
    // Preparation is asynchronous, so the looper must run before the player reaches STARTED.
    idle(0);
    MediaPlayer playing = music.player;
    assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(playing).getState());

    send("music", "play", Map.of("uri", second));
    idle(0);
    // The second play released the first player.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music.player).getState());
    assertEquals(DataSource.toDataSource(second), shadowOf(music.player).getDataSource());

    playing = music.player;
    // Stop releases the player at once, with no looper run.
    send("music", "stop", null);
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    assertNull(music.player);
  }
}
