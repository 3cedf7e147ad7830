/*
 * Plays a looping one-second buffer of random noise and changes its loudness only through
 * VolumeFadeTask runs posted to a main-thread Handler. volume holds the level last set, and each
 * fade starts from it. fadeTask is the one pending fade. start sets up the track that fades act
 * on, and stop ends both the fade and the track.
 */
package app.bridge;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Loops generated noise on an AudioTrack while it holds audio focus. VolumeFadeTask moves volume.
 */
public final class VolumeController {
  /**
   * Samples per second; with 16-bit mono this is also the loop length in frames for one second.
   */
  public static final int SAMPLE_RATE = 22050;
  public static final int FADE_STEPS = 25;

  public final AudioManager audioManager;
  public final Handler handler = new Handler(Looper.getMainLooper());
  public final AudioAttributes attributes = new AudioAttributes.Builder()
      .setUsage(AudioAttributes.USAGE_MEDIA)
      .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
      .build();
  public final AudioFocusRequest focusRequest =
      new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(attributes).build();
  public AudioTrack track;
  public float volume;
  public VolumeFadeTask fadeTask;

  public VolumeController(AudioManager audioManager) {
    this.audioManager = audioManager;
  }

  /** Takes audio focus and loops one second of white noise, silent until a fade. */
  public void start() {
    audioManager.requestAudioFocus(focusRequest);
    // Random bytes read as 16-bit samples are white noise.
    byte[] noise = new byte[SAMPLE_RATE * 2];
    new Random().nextBytes(noise);
    track = new AudioTrack.Builder()
        .setAudioAttributes(attributes)
        .setAudioFormat(new AudioFormat.Builder()
            .setSampleRate(SAMPLE_RATE)
            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
            .build())
        .setTransferMode(AudioTrack.MODE_STATIC)
        .setBufferSizeInBytes(noise.length)
        .build();
    // Static mode needs the whole buffer written before play: 22050 samples of 2 bytes, 44100
    // bytes, one second of mono audio.
    track.write(noise, 0, noise.length);
    // Loops frames 0 to 22050, the whole buffer, with -1 meaning repeat forever.
    track.setLoopPoints(0, SAMPLE_RATE, -1);
    // volume starts at 0, so the track plays silently until the first fade step.
    track.setVolume(volume);
    track.play();
  }

  /** Fades from the current volume to target in 20 ms steps, replacing a fade under way. */
  public void fadeTo(float target, Function0 onFinish) {
    // Dropping the pending step keeps two fades from stepping the same volume in turns.
    if (fadeTask != null) {
      handler.removeCallbacks(fadeTask);
    }
    // With target 0.5 from 0, the test sees the first step at 0.5 / 25 = 0.02 and the full level
    // after all 25 steps.
    fadeTask = new VolumeFadeTask(new Ref.IntRef(), this, volume, target, FADE_STEPS, onFinish);
    handler.post(fadeTask);
  }

  /** Releases the track and gives the audio focus back. */
  public void stop() {
    if (fadeTask != null) {
      handler.removeCallbacks(fadeTask);
      fadeTask = null;
    }
    if (track != null) {
      track.release();
      track = null;
    }
    audioManager.abandonAudioFocusRequest(focusRequest);
  }
}
