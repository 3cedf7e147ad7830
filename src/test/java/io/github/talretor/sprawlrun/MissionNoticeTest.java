/*
 * Covers the ongoing mission notification and the paused-run reminder that MissionService posts,
 * plus the notice actions that are sent back to Dart. The notifications channel starts, updates
 * and stops the service with start and stop commands. Robolectric only records a started service,
 * so the tests build the service themselves and deliver each recorded Intent through deliver.
 * MissionService.running is the static flag that marks a mission in progress, and several outcomes
 * depend on it.
 */
package io.github.talretor.sprawlrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import io.flutter.plugin.common.MethodCall;

@RunWith(RobolectricTestRunner.class)
public class MissionNoticeTest extends AppTest {
  private NotificationManager notifications() {
    return app.getSystemService(NotificationManager.class);
  }

  /** Delivers the start command that MissionNotices.show sent to the service. */
  private void deliver(ServiceController<MissionService> service, int startId) {
    // getNextStartedService consumes the recorded Intent, so each show must be delivered once and
    // in order; startId is passed as the service's start id.
    service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, startId);
  }

  @Test
  public void noticeStartsUpdatesAndStops() {
    launch();
    // startMissionNotice answers null and sets MissionService.running before any service command
    // runs.
    assertEquals(null, send("notifications", "startMissionNotice", Map.of("text", "1.2 km", "tracking", true)).value);
    assertTrue(MissionService.running);
    ServiceController<MissionService> service = Robolectric.buildService(MissionService.class).create();
    deliver(service, 1);
    // The notice is posted under MissionService.NOTICE_ID on geolocator_channel_01, with the text
    // argument as its content and Stop as the first action while tracking.
    Notification shown = shadowOf(notifications()).getNotification(MissionService.NOTICE_ID);
    assertEquals("geolocator_channel_01", shown.getChannelId());
    assertEquals("1.2 km", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals("Stop", shown.actions[0].title.toString());

    // paused true makes the first action Resume, and goalReached adds Complete as the second.
    send("notifications", "updateMissionNotice", Map.of("text", "5.0 km", "paused", true, "goalReached", true));
    deliver(service, 2);
    Notification updated = shadowOf(notifications()).getNotification(MissionService.NOTICE_ID);
    assertEquals("5.0 km", updated.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    assertEquals("Resume", updated.actions[0].title.toString());
    assertEquals("Complete", updated.actions[1].title.toString());
    // The update replaces the notice under the same id instead of adding a second one.
    assertEquals(1, notifications().getActiveNotifications().length);

    // stopMissionNotice clears running and stops the service; after the service is destroyed, no
    // notification remains active.
    assertEquals(null, send("notifications", "stopMissionNotice", null).value);
    assertFalse(MissionService.running);
    assertEquals(MissionService.class.getName(),
        shadowOf(app).getNextStoppedService().getComponent().getClassName());
    service.destroy();
    assertEquals(0, notifications().getActiveNotifications().length);
  }

  @Test
  public void reminderIsPostedWhilePausedAndNotAfterAResume() {
    // running is set by hand because this service is started without going through the channel.
    MissionService.running = true;
    ServiceController<MissionService> service = Robolectric.buildService(MissionService.class).create();
    // A paused command schedules the reminder: one millisecond short of REMINDER_DELAY_MILLIS
    // nothing is posted, and the last millisecond posts it under 75417 on run_paused.
    service.withIntent(new Intent().putExtra("paused", true)).startCommand(0, 1);
    idle(MissionService.REMINDER_DELAY_MILLIS - 1);
    assertNull(shadowOf(notifications()).getNotification(75417));
    idle(1);
    Notification reminder = shadowOf(notifications()).getNotification(75417);
    assertEquals("run_paused", reminder.getChannelId());
    // The title is the paused_title string formatted with the delay in milliseconds.
    assertEquals(app.getString(R.string.paused_title, MissionService.REMINDER_DELAY_MILLIS),
        reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    assertEquals("Resume", reminder.actions[0].title.toString());
    assertEquals("Stop", reminder.actions[1].title.toString());

    notifications().cancel(75417);
    // The sequence unpaused, paused, unpaused ends unpaused, so after a full delay no reminder
    // appears; the resume cancels what the pause scheduled.
    service.withIntent(new Intent().putExtra("paused", false)).startCommand(0, 2);
    service.withIntent(new Intent().putExtra("paused", true)).startCommand(0, 3);
    service.withIntent(new Intent().putExtra("paused", false)).startCommand(0, 4);
    idle(MissionService.REMINDER_DELAY_MILLIS);
    assertNull(shadowOf(notifications()).getNotification(75417));
  }

  @Test
  public void noticeActionReachesDartOnlyWhileAMissionRuns() {
    ActivityController<MainActivity> activity = launch();
    MissionService service = Robolectric.buildService(MissionService.class).create().get();
    // The saved Intent inside the PendingIntent from actionIntent is replayed into the activity as
    // a new intent.
    Intent resume = shadowOf(service.actionIntent("resume")).getSavedIntent();
    activity.newIntent(new Intent(resume));
    // With no mission running, the action is dropped instead of reaching Dart.
    assertTrue(messenger().received(PREFIX + "notifications").isEmpty());

    send("notifications", "startMissionNotice", Map.of("text", "run"));
    // Once startMissionNotice has run, the same resume intent is forwarded to Dart.
    activity.newIntent(new Intent(resume));
    // A launch from the stop action hands it over in onCreate.
    Robolectric.buildActivity(MainActivity.class, shadowOf(service.stopIntent()).getSavedIntent()).setup();
    List<MethodCall> received = messenger().received(PREFIX + "notifications");
    // Two calls arrived in order: resume from onNewIntent, then stop from onCreate, each as
    // noticeAction with the action name as its argument.
    assertEquals(2, received.size());
    assertEquals("noticeAction", received.get(0).method);
    assertEquals("resume", received.get(0).arguments);
    assertEquals("stop", received.get(1).arguments);
  }
}
