/*
 * Runs the foreground service behind the mission notice. Every start command rebuilds the one
 * notification under NOTICE_ID from the intent's text, paused and goalReached extras. It adds a
 * resume action while paused and always a stop or complete action. Tapping an action opens
 * MainActivity with the action name as an extra. paused carries over between commands, so a
 * reminder is queued only when a run becomes paused.
 */
package io.github.talretor.sprawlrun;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.bridge.ReminderNotifier;

import notice.NoticeDispatcher;

import notifications.ActionBuilder;
import notifications.NotificationBuilder;

/**
 * Shows the mission notice in the foreground. Each start command, from service.MissionNotices,
 * updates the same notice. While paused, a ReminderNotifier is posted after a delay.
 */
public final class MissionService extends Service {
  public static final int NOTICE_ID = 75416;
  /**
   * Five minutes, 300000 ms, used both as the post delay and as the value handed to
   * ReminderNotifier.
   */
  public static final long REMINDER_DELAY_MILLIS = 5 * 60 * 1000L;
  public static final String NOTICE_ACTION_EXTRA = "io.github.sampledev.sprawlrun.noticeAction";

  /** Set by MainActivity.createEngine, so notices reach Dart without the activity. */
  public static NoticeDispatcher noticeDispatcher;
  /** True from the mission notice's start until stopMissionNotice. */
  public static volatile boolean running;

  public boolean paused;
  public boolean goalReached;
  public final Handler handler = new Handler(Looper.getMainLooper());

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Kept from the previous command, so the switch into paused can be detected.
    boolean wasPaused = paused;
    paused = intent.getBooleanExtra("paused", false);
    goalReached = intent.getBooleanExtra("goalReached", false);
    NotificationBuilder nb = new NotificationBuilder(this, "geolocator_channel_01");
    nb.contentTitle = getString(R.string.app_name);
    nb.contentText = NotificationBuilder.limitText(intent.getStringExtra("text"));
    nb.notification.icon = R.drawable.ic_notification;
    nb.contentIntent = PendingIntent.getActivity(
        this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
    nb.setFlag(android.app.Notification.FLAG_ONGOING_EVENT, true);
    if (paused) {
      nb.actions.add(new ActionBuilder(getString(R.string.action_resume), actionIntent("resume")).build());
    }
    nb.actions.add(new ActionBuilder(
        getString(goalReached ? R.string.action_complete : R.string.action_stop), stopIntent()).build());
    // Reusing NOTICE_ID replaces the shown notice instead of adding another.
    startForeground(NOTICE_ID, nb.build());
    if (paused && !wasPaused) {
      handler.postDelayed(
          new ReminderNotifier(this, REMINDER_DELAY_MILLIS, R.string.paused_reminder),
          REMINDER_DELAY_MILLIS);
    }
    // START_NOT_STICKY: if the process is killed, the system does not recreate the service.
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    stopForeground(STOP_FOREGROUND_REMOVE);
    super.onDestroy();
  }

  /** Opens MainActivity with the notice action, which it hands to the noticeDispatcher. */
  public PendingIntent actionIntent(String action) {
    Intent intent = new Intent(this, MainActivity.class)
        .putExtra(NOTICE_ACTION_EXTRA, action)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    // Using the action's hashCode as the request code keeps resume and stop as separate
    // PendingIntents, and FLAG_UPDATE_CURRENT refreshes the extra in an existing one.
    return PendingIntent.getActivity(this, action.hashCode(), intent,
        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
  }

  public PendingIntent stopIntent() {
    return actionIntent("stop");
  }
}
