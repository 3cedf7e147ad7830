/*
 * Runs as a JUnit test but asserts nothing. It launches the app and prints what comes back for one
 * call on each channel and a listen on each event stream. The output shows the replies a fresh
 * launch gives with no permission granted and no step sensor.
 */
package io.github.talretor.sprawlrun;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

/**
 * The README's start: launches MainActivity under Robolectric, then plays Dart's part through the
 * stand-in messenger for a few calls and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample extends AppTest {
  private static void call(String channel, String method, Object arguments) {
    // Prints the Reply through its own string form, so the output depends on Reply.toString.
    System.out.println(channel + " " + method + " -> " + send(channel, method, arguments));
  }

  @Test
  public void start() {
    launch();
    // The engine is read back from FlutterEngineCache under sprawlrun, where launching the
    // activity puts it.
    FlutterEngine engine = FlutterEngineCache.getInstance().cachedEngines.get("sprawlrun");
    System.out.println("MainActivity started; engine cached as \"sprawlrun\"; Dart entrypoint run: "
        + engine.dartExecutor.executed.get(0).functionName);
    call("step_setup", "available", null);
    call("step_setup", "granted", null);
    call("notifications", "batteryOptimized", null);
    call("notifications", "startMissionNotice", Map.of("text", "Mission: 2.4 km"));
    call("notifications", "openLink", Map.of("url", "http://example.org"));
    call("musicFolder", "folder", null);
    // An empty export is sent with no backup folder picked, so its reply shows the noFolder path.
    call("backup", "export", Map.of("name", "run.json", "folder", "", "mode", 0, "data", new byte[0]));
    call("audio", "start", Map.of("volume", 0.4));
    call("music", "rewind", null);
    System.out.println("gps listen -> errors " + messenger().listen(PREFIX + "gps", null).errors);
    System.out.println("steps listen -> errors " + messenger().listen(PREFIX + "steps", null).errors);
  }
}
