/*
 * Drives the step_setup and notifications method channels through a launched MainActivity, sending
 * each call as Dart would and reading the Reply it gets back. Prompt-style calls, such as
 * permission requests and the battery exemption, stay unanswered until the activity receives the
 * permission or activity result. So each test sends the call, finds the request the activity
 * started, and feeds the outcome back to see the Reply filled. Each kind of prompt has one slot: a
 * second request while one is open is refused at once, and destroying the activity answers
 * whatever is still open with false.
 */
package io.github.talretor.sprawlrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.SensorManager;
import android.os.PowerManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import io.flutter.embedding.engine.dart.DartMessenger.Reply;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest extends AppTest {
  @Test
  public void stepSetupAnswersTheSensorAndThePermissionPrompt() {
    MainActivity activity = launch().get();
    // With no sensor of type 19 registered in the shadow SensorManager, available answers false;
    // once one is added it answers true.
    assertEquals(false, send("step_setup", "available", null).value);
    shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(19));
    assertEquals(true, send("step_setup", "available", null).value);
    // granted stays false because no runtime permission has been granted to the app.
    assertEquals(false, send("step_setup", "granted", null).value);

    Reply request = send("step_setup", "requestPermission", null);
    // requestPermission does not answer at once; its Reply waits until onRequestPermissionsResult
    // delivers the outcome.
    assertFalse(request.answered);
    ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
    assertEquals("android.permission.ACTIVITY_RECOGNITION", asked.requestedPermissions[0]);
    // Passing 0, PackageManager.PERMISSION_GRANTED, under the request code the activity chose
    // resolves the pending Reply with true.
    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
    assertEquals(true, request.value);
  }

  @Test
  public void notificationsAnswerBatteryPermissionAndLinks() {
    MainActivity activity = launch().get();
    PowerManager power = app.getSystemService(PowerManager.class);
    // batteryOptimized is true while the shadow PowerManager does not list the package as ignoring
    // optimizations.
    assertEquals(true, send("notifications", "batteryOptimized", null).value);

    Reply exemption = send("notifications", "requestBatteryExemption", null);
    // The prompt is started for a result and carries a package: data Uri naming this app.
    ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", prompt.intent.getAction());
    assertEquals("package:" + app.getPackageName(), prompt.intent.getDataString());
    // The exemption is granted in the power manager before any result arrives, so the reply can
    // read the new state.
    shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    // Answered from the state, whatever the result code.
    shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);
    assertEquals(true, exemption.value);

    Reply permission = send("notifications", "requestPermission", null);
    ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
    assertEquals("android.permission.POST_NOTIFICATIONS", asked.requestedPermissions[0]);
    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
    assertEquals(true, permission.value);

    // openLink answers true after starting an ACTION_VIEW activity for the https Uri, which is
    // then read from the application's shadow rather than the activity's.
    assertEquals(true, send("notifications", "openLink", Map.of("url", "https://example.org/run")).value);
    Intent viewer = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, viewer.getAction());
    assertEquals("https://example.org/run", viewer.getDataString());
  }

  @Test
  public void pendingRequestsRefuseASecondOneAndAreAnsweredOnDestroy() {
    ActivityController<MainActivity> controller = launch();
    Reply steps = send("step_setup", "requestPermission", null);
    // A second requestPermission while the first is pending answers false at once and leaves the
    // first waiting; the battery slot behaves the same way.
    assertEquals(false, send("step_setup", "requestPermission", null).value);
    Reply battery = send("notifications", "requestBatteryExemption", null);
    assertEquals(false, send("notifications", "requestBatteryExemption", null).value);
    assertFalse(steps.answered || battery.answered);
    // Destroying the activity answers every still-pending prompt with false.
    controller.destroy();
    assertEquals(false, steps.value);
    assertEquals(false, battery.value);

    // The platform runs one permission prompt at a time, so this slot is tried on its own.
    controller = launch();
    Reply notices = send("notifications", "requestPermission", null);
    assertEquals(false, send("notifications", "requestPermission", null).value);
    assertFalse(notices.answered);
    controller.destroy();
    assertEquals(false, notices.value);
    // All three prompts opened across the two launches have been answered.
    assertTrue(steps.answered && battery.answered && notices.answered);
  }

  @Test
  public void linksOtherThanHttpsOrWithoutAViewerAnswerFalse() {
    launch();
    // A plain http Uri is refused, and so is a call with no arguments.
    assertEquals(false, send("notifications", "openLink", Map.of("url", "http://example.org")).value);
    assertEquals(false, send("notifications", "openLink", null).value);
    // checkActivities(true) makes the shadow resolve intents against registered activities, so
    // with no viewer the https link finds no handler and answers false.
    shadowOf(app).checkActivities(true);
    assertEquals(false, send("notifications", "openLink", Map.of("url", "https://example.org")).value);
  }
}
