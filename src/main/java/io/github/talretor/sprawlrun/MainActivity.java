package io.github.talretor.sprawlrun;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import e1.g_2;

import backup.AppHolder;

import app.bridge.DocumentAccess;
import app.bridge.NativeMethodHandler;
import app.bridge.MusicFolderStore;
import bridge.MusicController;

import io.flutter.plugin.platform.h_2;

import java.lang.ref.WeakReference;

import notice.NoticeDispatcher;

import o4.d_2;

import p4.b_2;

import y4.k_2;

import z4.q_2;

public final class MainActivity extends d_2 {
  /**
   * Weak so that this static never keeps a destroyed activity alive. onDestroy clears it only
   * while it still points to that instance.
   */
  public static WeakReference activityRef;

  public boolean stopMissionOnDestroy;

  public final String audioChannelName =
      "io.github.sampledev.sprawlrun/audio";
  public final String notificationsChannelName =
      "io.github.sampledev.sprawlrun/notifications";
  public final String gpsChannelName =
      "io.github.sampledev.sprawlrun/gps";
  public final String backupChannelName =
      "io.github.sampledev.sprawlrun/backup";
  public final String stepsChannelName =
      "io.github.sampledev.sprawlrun/steps";
  public final String stepSetupChannelName =
      "io.github.sampledev.sprawlrun/step_setup";
  public final String musicChannelName =
      "io.github.sampledev.sprawlrun/music";
  public final String musicFolderChannelName =
      "io.github.sampledev.sprawlrun/musicFolder";

  public final String missionChannelId =
      "geolocator_channel_01";
  public final String remindersChannelId =
      "signals_reminder";
  public final String ambientChannelId =
      "signals_ambient";
  public final String debriefChannelId =
      "signals_debrief";

  /**
   * Request codes must stay distinct, because onActivityResult and onRequestPermissionsResult
   * route answers by them.
   */
  public final int locationPermissionRequestCode = 4711;
  public final int documentTreeRequestCode = 4712;
  public final int activityPermissionRequestCode = 4713;
  public final int batteryRequestCode = 4714;

  /**
   * Each pending result is answered once and then cleared. onDestroy answers any that are still
   * pending.
   */
  public k_2 locationPermissionResult;
  public k_2 documentTreeResult;
  public DocumentAccess documentHelper;
  public k_2 activityPermissionResult;
  public k_2 batteryOptimizationResult;

  /**
   * True while the app is still subject to battery optimization. False if PowerManager is
   * unavailable.
   */
  public static boolean needsBatteryOptimizationExemption(Context context) {
    PowerManager powerManager = context.getSystemService(PowerManager.class);
    if (powerManager == null) {
      return false;
    }
    String packageName = context.getPackageName();
    return !powerManager.isIgnoringBatteryOptimizations(packageName);
  }

  public final void openDocumentTree(
      DocumentAccess documentHelper, k_2 result) {
    // Only one picker runs at a time. A second request gets null at once, and the first stays
    // pending.
    if (documentTreeResult != null) {
      result.c(null);
      return;
    }
    documentTreeResult = result;
    this.documentHelper = documentHelper;
    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE")
        .addFlags(documentHelper.getLimit());
    intent.getClass();
    startActivityForResult(intent, documentTreeRequestCode);
  }

  public final b_2 createEngine(d_2 activity) {
    activity.getClass();
    // An engine cached under "sprawlrun" is returned as is, skipping channel and handler setup, so
    // handlers are never registered twice.
    b_2 existing =
        (b_2) h_2.a().a.get("sprawlrun");
    if (existing != null) {
      EngineHolder.engine = existing;
      return existing;
    }
    Context appContext = activity.getApplicationContext();
    b_2 flutterEngine =
        new b_2(appContext);
    int os = Build.VERSION.SDK_INT;

    // NotificationChannel exists only from API 26. Importance 2 is low and 3 is default. An
    // existing channel ID keeps its user-set importance, so changing the importance here takes a
    // new ID.
    if (os >= 26) {
      NotificationManager notificationManager =
          appContext.getSystemService(NotificationManager.class);
      if (notificationManager != null) {
        String id = missionChannelId;
        String name = appContext.getString(R.string.channel_mission);
        NotificationChannel geolocatorChannel =
            new NotificationChannel(id, name, 2);
        geolocatorChannel.setDescription(appContext.getString(R.string.channel_mission_description));
        geolocatorChannel.setShowBadge(false);
        geolocatorChannel.enableVibration(false);
        notificationManager.createNotificationChannel(geolocatorChannel);
      }
    }

    if (os >= 26) {
      NotificationManager notificationManager =
          appContext.getSystemService(NotificationManager.class);
      if (notificationManager != null) {
        String id = remindersChannelId;
        String name = appContext.getString(R.string.channel_reminders);
        NotificationChannel remindersChannel =
            new NotificationChannel(id, name, 3);
        remindersChannel.setDescription(appContext.getString(R.string.channel_reminders_description));
        notificationManager.createNotificationChannel(remindersChannel);

        String id2 = ambientChannelId;
        String name2 = appContext.getString(R.string.channel_noise);
        NotificationChannel ambientChannel =
            new NotificationChannel(id2, name2, 2);
        ambientChannel.setDescription(appContext.getString(R.string.channel_noise_description));
        ambientChannel.enableVibration(false);
        ambientChannel.setShowBadge(false);
        notificationManager.createNotificationChannel(ambientChannel);

        String id3 = debriefChannelId;
        String name3 = appContext.getString(R.string.channel_debrief);
        NotificationChannel debriefChannel =
            new NotificationChannel(id3, name3, 3);
        debriefChannel.setDescription(appContext.getString(R.string.channel_debrief_description));
        notificationManager.createNotificationChannel(debriefChannel);

        String name4 = appContext.getString(R.string.channel_paused);
        NotificationChannel statusChannel =
            new NotificationChannel(
                "run_paused", name4, 3);
        statusChannel.setDescription(appContext.getString(R.string.channel_paused_description));
        notificationManager.createNotificationChannel(statusChannel);
      }
    }

    Object objAudioManager =
        appContext.getSystemService("audio");
    objAudioManager.getClass();
    AudioManager audioManager = (AudioManager) objAudioManager;

    new b1.c_2(flutterEngine.c.q, gpsChannelName).g0(new a1.b_2(appContext, 12));
    new q_2(flutterEngine.c.q, audioChannelName)
        .b(new g_2(2, audioManager, appContext));

    new q_2(flutterEngine.c.q, musicChannelName)
        .b(new a4.g_2(5, new MusicController()));
    new b1.c_2(flutterEngine.c.q, stepsChannelName).g0(new a1.b_2(appContext, 13));
    new q_2(flutterEngine.c.q, stepSetupChannelName)
        .b(new NativeMethodHandler(appContext, 0));

    MusicFolderStore musicFolderStore =
        new MusicFolderStore(appContext);
    new q_2(flutterEngine.c.q, musicFolderChannelName)
        .b(new a4.g_2(6, musicFolderStore));

    AppHolder backupHandler =
        new AppHolder(appContext, musicFolderStore);
    new q_2(flutterEngine.c.q, backupChannelName)
        .b(new a4.g_2(7, backupHandler));

    q_2 notificationChannel =
        new q_2(flutterEngine.c.q, notificationsChannelName);
    // Set before the handler is attached. It is static so the mission service can send notices
    // without this activity.
    MissionService.noticeDispatcher =
        new NoticeDispatcher(notificationChannel);
    notificationChannel.b(new NativeMethodHandler(appContext, this));

    // Run the Dart "main" entrypoint from the loaded Flutter assets.
    q4.c_2 executor = flutterEngine.c;
    t4.d_2 loader = (t4.d_2) b1.c_2.b0().m;
    // Fails when the Flutter loader has not been initialized.
    if (!loader.b) {
      throw new AssertionError("DartEntrypoints can only be created once a FlutterEngine is created.");
    }
    String assetsPath = loader.e.b;
    executor.a(new q4.b_2(assetsPath, "main"), null);
    // Cached only after the entrypoint has started, so a later call gets a running engine.
    h_2.a().b("sprawlrun", flutterEngine);
    EngineHolder.engine = flutterEngine;
    return flutterEngine;
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == batteryRequestCode) {
      k_2 result = batteryOptimizationResult;
      if (result != null) {
        // Answers from the current exemption state; resultCode is ignored.
        result.c(
            !needsBatteryOptimizationExemption(this));
      }
      batteryOptimizationResult = null;
      return;
    }
    if (requestCode != documentTreeRequestCode) {
      return;
    }
    k_2 result = documentTreeResult;
    if (result == null) {
      return;
    }
    DocumentAccess helper = documentHelper;
    // Cleared before answering, so a new picker request can start from inside the result callback.
    documentTreeResult = null;
    documentHelper = null;
    Uri uri = data != null ? data.getData() : null;
    // -1 is RESULT_OK. A cancelled picker, a missing URI or a missing helper all answer null.
    if (resultCode != -1 || uri == null || helper == null) {
      result.c(null);
      return;
    }
    try {
      helper.grantAccess(uri);
      String name = helper.getDisplayName(uri);
      // Falls back to the URI's last path segment when no display name is found.
      result.c(name != null ? name : uri.getLastPathSegment());
    } catch (SecurityException e) {
      // Reported as the error "notPersistable" when grantAccess throws SecurityException.
      result.b("notPersistable", e.getMessage(), null);
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate, so code run from it can already reach this instance.
    activityRef = new WeakReference(this);
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    String action;
    if (intent != null &&
        (action = intent.getStringExtra("io.github.sampledev.sprawlrun.noticeAction")) != null) {
      // Removed so that later reads of this intent don't dispatch the action again.
      intent.removeExtra("io.github.sampledev.sprawlrun.noticeAction");
      // The action is dropped when no mission is running or no dispatcher exists.
      if (MissionService.running) {
        NoticeDispatcher notificationChannel = MissionService.noticeDispatcher;
        if (notificationChannel != null) {
          notificationChannel.dispatch(action);
        }
      }
    }
  }

  @Override
  public final void onDestroy() {
    // Decided before teardown. While a mission is running, the engine stays cached for the
    // service.
    stopMissionOnDestroy = !MissionService.running;
    // Captured before super.onDestroy runs.
    b_2 controlledEngine = EngineHolder.engine;
    WeakReference ref = activityRef;
    MainActivity activity = ref != null ? (MainActivity) ref.get() : null;
    if (activity == this) {
      activityRef = null;
    }
    // Pending callers get an answer instead of waiting forever. Permissions answer false, the
    // document tree answers null, and battery answers its current state.
    k_2 locationResult = locationPermissionResult;
    if (locationResult != null) {
      locationResult.c(false);
    }
    locationPermissionResult = null;
    k_2 documentTreeResult = this.documentTreeResult;
    if (documentTreeResult != null) {
      documentTreeResult.c(null);
    }
    this.documentTreeResult = null;
    k_2 activityPermissionResult = this.activityPermissionResult;
    if (activityPermissionResult != null) {
      activityPermissionResult.c(false);
    }
    this.activityPermissionResult = null;
    k_2 batteryOptimizationResult = this.batteryOptimizationResult;
    if (batteryOptimizationResult != null) {
      batteryOptimizationResult.c(
          !needsBatteryOptimizationExemption(this));
    }
    this.batteryOptimizationResult = null;

    super.onDestroy();
    // Uncached only while it is still the engine EngineHolder tracks, so a newer engine is never
    // removed.
    if (stopMissionOnDestroy &&
        controlledEngine != null &&
        h_2.a().a.get("sprawlrun") == controlledEngine) {
      h_2.a().b("sprawlrun", null);
    }
  }

  @Override
  public final void onNewIntent(Intent intent) {
    intent.getClass();
    super.onNewIntent(intent);
    String action;
    if ((action = intent.getStringExtra("io.github.sampledev.sprawlrun.noticeAction")) != null) {
      intent.removeExtra("io.github.sampledev.sprawlrun.noticeAction");
      if (MissionService.running) {
        NoticeDispatcher notificationChannel = MissionService.noticeDispatcher;
        if (notificationChannel != null) {
          notificationChannel.dispatch(action);
        }
      }
    }
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    permissions.getClass();
    grantResults.getClass();
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == activityPermissionRequestCode) {
      k_2 result = activityPermissionResult;
      if (result == null) {
        return;
      }
      activityPermissionResult = null;
      // An empty grantResults, as on a cancelled request, counts as denied. 0 is
      // PERMISSION_GRANTED, and only the first entry is checked.
      boolean granted = grantResults.length != 0 ? grantResults[0] == 0 : false;
      result.c(granted);
      return;
    }
    if (requestCode != locationPermissionRequestCode) {
      return;
    }
    k_2 result = locationPermissionResult;
    if (result != null) {
      locationPermissionResult = null;
      boolean granted = grantResults.length != 0 ? grantResults[0] == 0 : false;
      result.c(granted);
    }
  }

  @Override
  public final void onResume() {
    // Refreshed on resume so the reference names the foreground instance.
    activityRef = new WeakReference(this);
    super.onResume();
  }
}
