/*
 * Follows MainActivity from launch to destroy. The first launch creates the notification channels,
 * runs the Dart entrypoint main once and caches the engine. A second launch reuses that engine.
 * The cache entry survives a destroy while a mission runs and is removed when the remaining
 * activity is destroyed with none running. Each channel's id, name and description are checked
 * together.
 */
package io.github.talretor.sprawlrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {
  @Test
  public void launchSetsUpChannelsAndCachesTheEngineUntilDestroyedWithoutAMission() {
    ActivityController<MainActivity> first = launch();

    NotificationManager notifications = app.getSystemService(NotificationManager.class);
    String[][] expected = {
      {"geolocator_channel_01", "Mission", "Shows the running mission while it tracks."},
      {"signals_reminder", "Reminders", "Reminders about the mission."},
      {"signals_ambient", "Ambient noise", "Shown while ambient noise plays."},
      {"signals_debrief", "Debrief", "The summary after a mission."},
      {"run_paused", "Paused run", "Reminds you of a paused run."},
    };
    for (String[] channel : expected) {
      NotificationChannel created = notifications.getNotificationChannel(channel[0]);
      assertEquals(channel[1], created.getName().toString());
      assertEquals(channel[2], created.getDescription());
    }

    FlutterEngine engine = FlutterEngineCache.getInstance().cachedEngines.get("sprawlrun");
    assertSame(engine, EngineHolder.engine);
    assertEquals("main", engine.dartExecutor.executed.get(0).functionName);
    assertEquals("flutter_assets", engine.dartExecutor.executed.get(0).pathToBundle);
    // Every method channel answers an unknown method with notImplemented.
    for (String channel : new String[] {"audio", "notifications", "backup", "step_setup", "music", "musicFolder"}) {
      assertTrue(channel, send(channel, "unknown", null).notImplemented);
    }
    // Without permission or step counter, each stream answers with its error.
    assertEquals("permission", messenger().listen(PREFIX + "gps", null).errors.get(0));
    assertEquals("unavailable", messenger().listen(PREFIX + "steps", null).errors.get(0));

    ActivityController<MainActivity> second = launch();
    // The second launch takes the cached engine and does not run main again, so executed still has
    // one entry.
    assertSame(engine, second.get().engine);
    assertEquals(1, engine.dartExecutor.executed.size());

    // With running true, destroying an activity leaves the engine cached; once running is cleared,
    // destroying the other activity removes the entry.
    MissionService.running = true;
    second.destroy();
    assertSame(engine, FlutterEngineCache.getInstance().cachedEngines.get("sprawlrun"));
    MissionService.running = false;
    first.destroy();
    assertNull(FlutterEngineCache.getInstance().cachedEngines.get("sprawlrun"));
  }
}
