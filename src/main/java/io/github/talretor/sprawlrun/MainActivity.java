/*
 * Hosts the app's single Flutter engine and the native side of its platform channels. createEngine
 * either reuses the engine cached under "sprawlrun" or builds one: it registers the notification
 * channels on API 26+, attaches every method and event channel handler, runs Dart main, then
 * caches the engine and mirrors it in EngineHolder.engine. Each outstanding Dart request that
 * waits on an activity callback is parked in one of the Result fields, matched by request code
 * when the callback arrives, answered once and cleared; onDestroy answers any that are left.
 * Notice actions carried in launch intents are forwarded to MissionService.noticeDispatcher while
 * the mission service runs.
 */
package io.github.talretor.sprawlrun;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import backup.BackupFolderStore;

import app.bridge.AudioMethodHandler;
import app.bridge.DocumentAccess;
import app.bridge.DocumentMethodHandler;
import app.bridge.NativeMethodHandler;
import app.bridge.MusicFolderStore;
import app.bridge.SensorStreamHandler;
import bridge.MusicController;

import io.flutter.FlutterInjector;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.loader.FlutterLoader;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;

import notice.NoticeDispatcher;

public final class MainActivity extends FlutterActivity {
  /**
   * Static weak handle to the live activity. onCreate and onResume set it, and onDestroy clears it
   * only if it still points at this instance, so destroying an old instance keeps a newer one's
   * reference. Being weak, it does not keep a destroyed activity in memory.
   */
  public static WeakReference activityRef;

  /**
   * Set in onDestroy to true when MissionService is not running; only then is the cached engine
   * dropped.
   */
  public boolean stopMissionOnDestroy;

  /**
   * Platform channel names; a message reaches a handler only when the Dart side uses exactly the
   * same string.
   */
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

  /**
   * Notification channel IDs registered in createEngine; a notification posted with one of these
   * IDs takes that channel's importance, badge and vibration settings.
   */
  public final String missionChannelId =
      "geolocator_channel_01";
  public final String remindersChannelId =
      "signals_reminder";
  public final String ambientChannelId =
      "signals_ambient";
  public final String debriefChannelId =
      "signals_debrief";

  /**
   * The four codes differ, which is what lets onActivityResult and onRequestPermissionsResult tell
   * which pending Result a callback belongs to.
   */
  public final int locationPermissionRequestCode = 4711;
  public final int documentTreeRequestCode = 4712;
  public final int activityPermissionRequestCode = 4713;
  public final int batteryRequestCode = 4714;

  /**
   * Each field holds at most one pending Dart call. It is cleared when answered, because a
   * MethodChannel.Result may be replied to only once.
   */
  public MethodChannel.Result locationPermissionResult;
  public MethodChannel.Result documentTreeResult;
  public DocumentAccess documentHelper;
  public MethodChannel.Result activityPermissionResult;
  public MethodChannel.Result batteryOptimizationResult;

  /**
   * True while the app is not exempt from battery optimizations. A missing PowerManager yields
   * false, so callers treat the app as already exempt.
   */
  public static boolean needsBatteryOptimizationExemption(Context context) {
    PowerManager powerManager = context.getSystemService(PowerManager.class);
    if (powerManager == null) {
      return false;
    }
    String packageName = context.getPackageName();
    return !powerManager.isIgnoringBatteryOptimizations(packageName);
  }

  /**
   * If a picker is already pending, the new call is answered null at once, so the first caller's
   * Result is not overwritten and left unanswered. The helper's getLimit value becomes the intent
   * flags, and the pick is answered later in onActivityResult.
   */
  public final void openDocumentTree(
      DocumentAccess documentHelper, MethodChannel.Result result) {
    if (documentTreeResult != null) {
      result.success(null);
      return;
    }
    documentTreeResult = result;
    this.documentHelper = documentHelper;
    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE")
        .addFlags(documentHelper.getLimit());
    startActivityForResult(intent, documentTreeRequestCode);
  }

  public final FlutterEngine createEngine(FlutterActivity activity) {
    // Throws NullPointerException here if activity is null.
    activity.getClass();
    // Reusing the cached engine avoids registering the channels and starting Dart main a second
    // time; EngineHolder is still pointed at it.
    FlutterEngine existing =
        FlutterEngineCache.getInstance().cachedEngines.get("sprawlrun");
    if (existing != null) {
      EngineHolder.engine = existing;
      return existing;
    }
    Context appContext = activity.getApplicationContext();
    FlutterEngine flutterEngine =
        new FlutterEngine(appContext);
    int os = Build.VERSION.SDK_INT;

    // NotificationChannel exists only from API 26. An existing channel ID keeps its user-set
    // importance, so changing the importance here takes a new ID.
    if (os >= Build.VERSION_CODES.O) {
      // The mission channel is low importance with no badge or vibration, so its notifications
      // stay quiet.
      NotificationManager notificationManager =
          appContext.getSystemService(NotificationManager.class);
      if (notificationManager != null) {
        String id = missionChannelId;
        String name = appContext.getString(R.string.channel_mission);
        NotificationChannel geolocatorChannel =
            new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
        geolocatorChannel.setDescription(appContext.getString(R.string.channel_mission_description));
        geolocatorChannel.setShowBadge(false);
        geolocatorChannel.enableVibration(false);
        notificationManager.createNotificationChannel(geolocatorChannel);
      }
    }

    if (os >= Build.VERSION_CODES.O) {
      NotificationManager notificationManager =
          appContext.getSystemService(NotificationManager.class);
      if (notificationManager != null) {
        String id = remindersChannelId;
        String name = appContext.getString(R.string.channel_reminders);
        NotificationChannel remindersChannel =
            new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
        remindersChannel.setDescription(appContext.getString(R.string.channel_reminders_description));
        notificationManager.createNotificationChannel(remindersChannel);

        String id2 = ambientChannelId;
        String name2 = appContext.getString(R.string.channel_noise);
        NotificationChannel ambientChannel =
            new NotificationChannel(id2, name2, NotificationManager.IMPORTANCE_LOW);
        ambientChannel.setDescription(appContext.getString(R.string.channel_noise_description));
        ambientChannel.enableVibration(false);
        ambientChannel.setShowBadge(false);
        notificationManager.createNotificationChannel(ambientChannel);

        String id3 = debriefChannelId;
        String name3 = appContext.getString(R.string.channel_debrief);
        NotificationChannel debriefChannel =
            new NotificationChannel(id3, name3, NotificationManager.IMPORTANCE_DEFAULT);
        debriefChannel.setDescription(appContext.getString(R.string.channel_debrief_description));
        notificationManager.createNotificationChannel(debriefChannel);

        // This channel's ID is a literal rather than a field, so any posting code must use
        // "run_paused" verbatim.
        String name4 = appContext.getString(R.string.channel_paused);
        NotificationChannel statusChannel =
            new NotificationChannel(
                "run_paused", name4, NotificationManager.IMPORTANCE_DEFAULT);
        statusChannel.setDescription(appContext.getString(R.string.channel_paused_description));
        notificationManager.createNotificationChannel(statusChannel);
      }
    }

    Object objAudioManager =
        appContext.getSystemService("audio");
    // Fails fast with NullPointerException if the audio service is unavailable, before the cast.
    objAudioManager.getClass();
    AudioManager audioManager = (AudioManager) objAudioManager;

    // All handlers are attached before the Dart entrypoint runs below, so Dart's first calls on
    // any channel find a handler.
    new EventChannel(flutterEngine.dartExecutor.binaryMessenger, gpsChannelName).setStreamHandler(new SensorStreamHandler(appContext, 12));
    new MethodChannel(flutterEngine.dartExecutor.binaryMessenger, audioChannelName)
        .setMethodCallHandler(new AudioMethodHandler(2, audioManager, appContext));

    new MethodChannel(flutterEngine.dartExecutor.binaryMessenger, musicChannelName)
        .setMethodCallHandler(new DocumentMethodHandler(5, new MusicController()));
    new EventChannel(flutterEngine.dartExecutor.binaryMessenger, stepsChannelName).setStreamHandler(new SensorStreamHandler(appContext, 13));
    new MethodChannel(flutterEngine.dartExecutor.binaryMessenger, stepSetupChannelName)
        .setMethodCallHandler(new NativeMethodHandler(appContext, 0));

    // One MusicFolderStore instance is shared by the music-folder channel and the
    // BackupFolderStore, so both see the same folder state.
    MusicFolderStore musicFolderStore =
        new MusicFolderStore(appContext);
    new MethodChannel(flutterEngine.dartExecutor.binaryMessenger, musicFolderChannelName)
        .setMethodCallHandler(new DocumentMethodHandler(6, musicFolderStore));

    BackupFolderStore backupHandler =
        new BackupFolderStore(appContext, musicFolderStore);
    new MethodChannel(flutterEngine.dartExecutor.binaryMessenger, backupChannelName)
        .setMethodCallHandler(new DocumentMethodHandler(7, backupHandler));

    // The notifications channel is kept in a local because it serves twice: NoticeDispatcher wraps
    // it and is published in the static MissionService.noticeDispatcher that onCreate and
    // onNewIntent dispatch through, while this activity is passed to its call handler.
    MethodChannel notificationChannel =
        new MethodChannel(flutterEngine.dartExecutor.binaryMessenger, notificationsChannelName);
    MissionService.noticeDispatcher =
        new NoticeDispatcher(notificationChannel);
    notificationChannel.setMethodCallHandler(new NativeMethodHandler(appContext, this));

    // Run the Dart "main" entrypoint from the loaded Flutter assets.
    DartExecutor executor = flutterEngine.dartExecutor;
    FlutterLoader loader = FlutterInjector.instance().flutterLoader;
    // The loader must already be initialized to supply the assets directory; otherwise an
    // AssertionError stops engine creation.
    if (!loader.initialized) {
      throw new AssertionError("DartEntrypoints can only be created once a FlutterEngine is created.");
    }
    String assetsPath = loader.flutterApplicationInfo.flutterAssetsDir;
    executor.executeDartEntrypoint(new DartExecutor.DartEntrypoint(assetsPath, "main"), null);
    // Cached only after Dart has started, so later createEngine calls and onDestroy see the same
    // running engine.
    FlutterEngineCache.getInstance().put("sprawlrun", flutterEngine);
    EngineHolder.engine = flutterEngine;
    return flutterEngine;
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The battery request answers with the current exemption state whatever resultCode says: true
    // once the app ignores optimizations.
    if (requestCode == batteryRequestCode) {
      MethodChannel.Result result = batteryOptimizationResult;
      if (result != null) {
        result.success(
            !needsBatteryOptimizationExemption(this));
      }
      batteryOptimizationResult = null;
      return;
    }
    if (requestCode != documentTreeRequestCode) {
      return;
    }
    MethodChannel.Result result = documentTreeResult;
    if (result == null) {
      return;
    }
    DocumentAccess helper = documentHelper;
    // Both fields are cleared before the helper is used, so a new picker can start even if
    // grantAccess throws below.
    documentTreeResult = null;
    documentHelper = null;
    Uri uri = data != null ? data.getData() : null;
    // A cancelled picker, a missing URI or a missing helper all answer null.
    if (resultCode != RESULT_OK || uri == null || helper == null) {
      result.success(null);
      return;
    }
    try {
      helper.grantAccess(uri);
      String name = helper.getDisplayName(uri);
      // When the helper gives no display name, the URI's last path segment is returned instead.
      result.success(name != null ? name : uri.getLastPathSegment());
    } catch (SecurityException e) {
      // A SecurityException from granting access is reported to Dart as the error code
      // "notPersistable".
      result.error("notPersistable", e.getMessage(), null);
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // activityRef is set before super.onCreate, so it is already in place while the Flutter setup
    // in super runs.
    activityRef = new WeakReference(this);
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    String action;
    if (intent != null &&
        (action = intent.getStringExtra("io.github.sampledev.sprawlrun.noticeAction")) != null) {
      // The extra is removed once read, so a later getIntent on the same intent does not dispatch
      // the action twice. The action is dropped if the mission service is not running.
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
  public final void onDestroy() {
    // Decided before super.onDestroy, from whether the mission service is still running at this
    // moment.
    stopMissionOnDestroy = !MissionService.running;
    FlutterEngine controlledEngine = EngineHolder.engine;
    WeakReference ref = activityRef;
    MainActivity activity = ref != null ? (MainActivity) ref.get() : null;
    if (activity == this) {
      activityRef = null;
    }
    // Pending requests are answered with defaults so Dart is not left waiting: location and
    // activity permissions false, the document picker null, and battery the current exemption
    // state.
    MethodChannel.Result locationResult = locationPermissionResult;
    if (locationResult != null) {
      locationResult.success(false);
    }
    locationPermissionResult = null;
    MethodChannel.Result documentTreeResult = this.documentTreeResult;
    if (documentTreeResult != null) {
      documentTreeResult.success(null);
    }
    this.documentTreeResult = null;
    MethodChannel.Result activityPermissionResult = this.activityPermissionResult;
    if (activityPermissionResult != null) {
      activityPermissionResult.success(false);
    }
    this.activityPermissionResult = null;
    MethodChannel.Result batteryOptimizationResult = this.batteryOptimizationResult;
    if (batteryOptimizationResult != null) {
      batteryOptimizationResult.success(
          !needsBatteryOptimizationExemption(this));
    }
    this.batteryOptimizationResult = null;

    super.onDestroy();
    // The cache entry is dropped only when no mission runs and the cache still holds the engine
    // this activity saw; putting null removes the entry, so a running service keeps its engine and
    // a replacement engine is left alone.
    if (stopMissionOnDestroy &&
        controlledEngine != null &&
        FlutterEngineCache.getInstance().cachedEngines.get("sprawlrun") == controlledEngine) {
      FlutterEngineCache.getInstance().put("sprawlrun", null);
    }
  }

  @Override
  public final void onNewIntent(Intent intent) {
    // Throws NullPointerException if intent is null.
    intent.getClass();
    super.onNewIntent(intent);
    String action;
    // Same notice handling as onCreate, for an intent delivered to an activity that already
    // exists.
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
    // Both arrays are checked for null up front and throw NullPointerException if missing.
    permissions.getClass();
    grantResults.getClass();
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == activityPermissionRequestCode) {
      MethodChannel.Result result = activityPermissionResult;
      if (result == null) {
        return;
      }
      activityPermissionResult = null;
      // An empty grantResults, as on a cancelled request, counts as denied. Only the first entry
      // is checked.
      boolean granted = grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
      result.success(granted);
      return;
    }
    // Codes other than the two permission requests are ignored here.
    if (requestCode != locationPermissionRequestCode) {
      return;
    }
    MethodChannel.Result result = locationPermissionResult;
    // A callback with no pending location request is ignored rather than answered.
    if (result != null) {
      locationPermissionResult = null;
      boolean granted = grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
      result.success(granted);
    }
  }

  @Override
  public final void onResume() {
    // Refreshing activityRef on every resume keeps it pointing at the visible instance after
    // another MainActivity instance replaced it in onCreate.
    activityRef = new WeakReference(this);
    super.onResume();
  }
}
