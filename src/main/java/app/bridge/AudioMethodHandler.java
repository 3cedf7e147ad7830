/*
 * Answers the audio channel by keeping at most one VolumeController in the controller field, the
 * only state shared between calls. start replaces any running controller and fades the new noise
 * in. fade retargets the current controller. stop fades to silence before the call is answered.
 */
package app.bridge;

import android.content.Context;
import android.media.AudioManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The audio channel's handler (kind 2): ambient noise that fades in, fades and fades out.
 */
public final class AudioMethodHandler implements MethodChannel.MethodCallHandler {
  public final int kind;
  public final AudioManager audioManager;
  public final Context context;
  public VolumeController controller;

  public AudioMethodHandler(int kind, AudioManager audioManager, Context context) {
    this.kind = kind;
    this.audioManager = audioManager;
    this.context = context;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    Number volume = (Number) call.argument("volume");
    switch (call.method) {
      case "start" -> {
        // The previous controller is stopped first, so two noise tracks never play at once.
        if (controller != null) {
          controller.stop();
        }
        controller = new VolumeController(audioManager);
        controller.start();
        controller.fadeTo(volume.floatValue(), null);
        result.success(null);
      }
      case "fade" -> {
        if (controller != null) {
          controller.fadeTo(volume.floatValue(), null);
        }
        result.success(null);
      }
      case "stop" -> {
        // The field is cleared before the fade-out begins, so a start or fade that arrives
        // meanwhile works on a new controller and leaves the dying one alone.
        VolumeController stopping = controller;
        controller = null;
        if (stopping == null) {
          result.success(null);
          return;
        }
        // Answered by AuthorityProvider kind 0 once the fade-out ended and the controller stopped.
        stopping.fadeTo(0f, new ShutdownAction(stopping, new AuthorityProvider(0, result)));
      }
      default -> result.notImplemented();
    }
  }
}
