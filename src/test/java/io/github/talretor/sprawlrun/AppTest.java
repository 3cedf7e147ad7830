/*
 * Base for the app's Robolectric tests. Its helpers launch MainActivity, send method calls through
 * the engine's messenger as Dart would, and run the main looper. After each test, static state
 * that outlives a test in the same JVM is cleared, so engine, activity, service flags and registry
 * start fresh.
 */
package io.github.talretor.sprawlrun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartMessenger;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import registry.Registry;

/** Launches MainActivity and plays Dart through the engine's messenger; resets the app's statics. */
abstract class AppTest {
  static final String PREFIX = "io.github.sampledev.sprawlrun/";

  final Application app = RuntimeEnvironment.getApplication();

  @After
  public void resetStatics() {
    // A cached engine left here would be reused by the next launch.
    FlutterEngineCache.getInstance().cachedEngines.clear();
    EngineHolder.engine = null;
    MainActivity.activityRef = null;
    MissionService.running = false;
    MissionService.noticeDispatcher = null;
    Registry.instance = null;
  }

  static ActivityController<MainActivity> launch() {
    return Robolectric.buildActivity(MainActivity.class).setup();
  }

  static DartMessenger messenger() {
    return EngineHolder.engine.dartExecutor.binaryMessenger;
  }

  static DartMessenger.Reply send(String channel, String method, Object arguments) {
    return messenger().send(PREFIX + channel, method, arguments);
  }

  static void idle(long millis) {
    // Advances the looper clock by millis and runs every task due by then.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** Runs the main looper until the reply from a worker thread arrives. */
  static DartMessenger.Reply await(DartMessenger.Reply reply) throws InterruptedException {
    // Polls for up to 500 rounds of 10 ms, about five seconds, and returns the reply even if it is
    // still unanswered.
    for (int i = 0; i < 500 && !reply.answered; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return reply;
  }
}
