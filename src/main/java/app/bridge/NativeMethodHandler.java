package app.bridge;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;

import defaults.DefaultSettings;
import factories.Factory;
import policies.Policy;
import registry.Registry;
import registry.RegistryBuilder;
import service.MissionNotices;
import setup.Configuration;
import storage.ContextStore;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.github.talretor.sprawlrun.MainActivity;
import io.github.talretor.sprawlrun.MissionService;

import java.lang.ref.Reference;
import java.util.HashMap;
import java.util.function.Supplier;

/**
 * One class serving several roles chosen by kind. get() builds a Configuration for 2, a
 * ContextStore for 3 and the shared Registry otherwise. onMethodCall serves the sensor channel for
 * kind 0 and the mission channel for any other kind.
 */
public final class NativeMethodHandler implements MethodChannel.MethodCallHandler, Supplier {
    public final int kind;
    public final Context context;

    /**
     * Always uses kind 1, so this instance takes the default branches of get() and onMethodCall.
     * The activity argument is not stored.
     */
    public NativeMethodHandler(final Context context, final MainActivity mainActivity) {
        this.kind = 1;
        this.context = context;
    }

    @Override
    public final Object get() {
        final int kind = this.kind;
        switch (kind) {
            case 2 -> {
                final Context context = this.context;
                new DefaultSettings();
                new Factory(19);
                context.getApplicationContext();
                final Configuration configuration = new Configuration(2);
                final HashMap<Object, Object> l = new HashMap<>();
                final HashMap<Object, Object> l2 = new HashMap<>();
                l.clear();
                l2.clear();
                return configuration;
            }
            case 3 -> {
                final Context context = this.context;
                return new ContextStore(context);
            }
            default -> {
                final Context context = this.context;
                // The null check and the assignment happen under the class lock, so concurrent
                // calls here build at most one Registry and all of them return it.
                synchronized (Registry.class) {
                    if (Registry.instance == null) {
                        final RegistryBuilder builder = new RegistryBuilder(context);
                        final Context builderContext = (Context) builder.context;
                        final HashMap entries = (HashMap) builder.entries;
                        final int count = builder.count;
                        final Policy policy = (Policy) builder.policy;
                        final boolean enabled = builder.enabled;
                        Registry.instance = new Registry(builderContext, entries, count, policy, enabled);
                    }
                    return Registry.instance;
                }
            }
        }
    }

    @Override
    public final void onMethodCall(final MethodCall methodCall, final MethodChannel.Result result) {
        final int kind = this.kind;
        switch (kind) {
            case 0 -> {
                final Context context = this.context;
                final String method = methodCall.method;
                // The hashCode switch only narrows the choice. equals confirms the name, and a
                // collision or unknown name falls through to notImplemented.
                switch (method.hashCode()) {
                    case -733902135 -> {
                        if (!method.equals("available")) {
                            break;
                        } else {
                            // A missing sensor service is treated the same as a missing sensor.
                            final SensorManager sensorManager = (SensorManager) context.getSystemService("sensor");
                            Sensor sensor = null;
                            if (sensorManager != null) {
                                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
                            }
                            final Boolean available = sensor != null;
                            result.success(available);
                            return;
                        }
                    }
                    case 280295099 -> {
                        if (!method.equals("granted")) {
                            break;
                        } else {
                            // Below API 29 ACTIVITY_RECOGNITION is not a runtime permission, so it
                            // counts as granted.
                            final boolean b = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || context.checkSelfPermission("android.permission.ACTIVITY_RECOGNITION") == PackageManager.PERMISSION_GRANTED;
                            result.success(b);
                            return;
                        }
                    }
                    case 746581438 -> {
                        if (!method.equals("requestPermission")) {
                            break;
                        } else {
                            final Reference weakReference = MainActivity.activityRef;
                            MainActivity mainActivity = null;
                            if (weakReference != null) {
                                mainActivity = (MainActivity) weakReference.get();
                            }
                            Boolean granted;
                            // With no live activity a prompt cannot be shown, so the current state
                            // is answered instead.
                            if (mainActivity == null) {
                                granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || context.checkSelfPermission("android.permission.ACTIVITY_RECOGNITION") == PackageManager.PERMISSION_GRANTED;
                                result.success(granted);
                                return;
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mainActivity.checkSelfPermission("android.permission.ACTIVITY_RECOGNITION") != PackageManager.PERMISSION_GRANTED) {
                                // Only one request may be pending. A second call while one is
                                // outstanding answers false at once rather than overwriting the
                                // stored result.
                                if (mainActivity.activityPermissionResult != null) {
                                    granted = false;
                                    result.success(granted);
                                    return;
                                } else {
                                    // The result is parked on the activity and left unanswered
                                    // here, so it must be completed when the activity receives
                                    // this request code.
                                    mainActivity.activityPermissionResult = result;
                                    mainActivity.requestPermissions(new String[] { "android.permission.ACTIVITY_RECOGNITION" }, mainActivity.activityPermissionRequestCode);
                                    return;
                                }
                            } else {
                                granted = true;
                                result.success(granted);
                                return;
                            }
                        }
                    }
                }
                result.notImplemented();
            }
            // Mission channel. Every kind other than 0 lands here, including kind 1 from the
            // two-argument constructor.
            default -> {
                final Context context2 = this.context;
                boolean goalReached = false;
                final String method2 = methodCall.method;
                String s;
                switch (method2.hashCode()) {
                    case 1934356795 -> {
                        if (!method2.equals("updateMissionNotice")) {
                            break;
                        }
                        else {
                            // Missing text becomes an empty string. Missing flags count as false.
                            if ((s = (String)methodCall.argument("text")) == null) {
                                s = "";
                            }
                            final Boolean trackingArgument = (Boolean)methodCall.argument("tracking");
                            final boolean tracking = trackingArgument != null && trackingArgument;
                            final Boolean pausedArgument = (Boolean)methodCall.argument("paused");
                            final boolean paused = pausedArgument != null && pausedArgument;
                            final Boolean goalArgument = (Boolean)methodCall.argument("goalReached");
                            if (goalArgument != null && (boolean)goalArgument) {
                                goalReached = true;
                            }
                            // updateMissionNotice and startMissionNotice run identical code, so
                            // showing the notice must also work when it is already shown.
                            MissionNotices.show(context2, s, tracking, paused, goalReached);
                            result.success(null);
                            return;
                        }
                    }
                    case 1426638402 -> {
                        if (!method2.equals("startMissionNotice")) {
                            break;
                        }
                        else {
                            if ((s = (String)methodCall.argument("text")) == null) {
                                s = "";
                            }
                            final Boolean trackingArgument = (Boolean)methodCall.argument("tracking");
                            final boolean tracking = trackingArgument != null && trackingArgument;
                            final Boolean pausedArgument = (Boolean)methodCall.argument("paused");
                            final boolean paused = pausedArgument != null && pausedArgument;
                            final Boolean goalArgument = (Boolean)methodCall.argument("goalReached");
                            if (goalArgument != null && (boolean)goalArgument) {
                                goalReached = true;
                            }
                            MissionNotices.show(context2, s, tracking, paused, goalReached);
                            result.success(null);
                            return;
                        }
                    }
                    case 1015297259 -> {
                        if (!method2.equals("requestBatteryExemption")) {
                            break;
                        }
                        else {
                            final Reference weakReference2 = MainActivity.activityRef;
                            MainActivity mainActivity2;
                            if (weakReference2 != null) {
                                mainActivity2 = (MainActivity) weakReference2.get();
                            }
                            else {
                                mainActivity2 = null;
                            }
                            if (mainActivity2 == null) {
                                result.success(MainActivity.needsBatteryOptimizationExemption(context2) ^ true);
                                return;
                            }
                            if (!MainActivity.needsBatteryOptimizationExemption(mainActivity2)) {
                                result.success(true);
                                return;
                            }
                            // A request is already pending, so this one is refused rather than
                            // replacing the stored result.
                            if (mainActivity2.batteryOptimizationResult != null) {
                                result.success(false);
                                return;
                            }
                            mainActivity2.batteryOptimizationResult = result;
                            try {
                                // Opens the system prompt for this package. The parked result is
                                // answered later under batteryRequestCode.
                                mainActivity2.startActivityForResult(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", Uri.parse("package:" + mainActivity2.getPackageName())), mainActivity2.batteryRequestCode);
                                return;
                            }
                            catch (final Exception ex) {
                                // Clearing the slot when the prompt cannot start keeps later calls
                                // from being refused as if one were still pending.
                                mainActivity2.batteryOptimizationResult = null;
                                result.success(false);
                                return;
                            }
                        }
                    }
                    case 746581438 -> {
                        if (!method2.equals("requestPermission")) {
                            break;
                        }
                        else {
                            final Reference weakReference3 = MainActivity.activityRef;
                            MainActivity mainActivity3 = null;
                            if (weakReference3 != null) {
                                mainActivity3 = (MainActivity) weakReference3.get();
                            }
                            Object granted;
                            if (mainActivity3 == null) {
                                // POST_NOTIFICATIONS is a runtime permission only from API 33.
                                // Below that it counts as granted.
                                granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || context2.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
                            }
                            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && mainActivity3.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                                // Same single-pending rule as the activity-recognition request,
                                // using the activity's other permission slot and request code.
                                if (mainActivity3.locationPermissionResult != null) {
                                    granted = false;
                                }
                                else {
                                    mainActivity3.locationPermissionResult = result;
                                    mainActivity3.requestPermissions(new String[] { "android.permission.POST_NOTIFICATIONS" }, mainActivity3.locationPermissionRequestCode);
                                    return;
                                }
                            }
                            else {
                                granted = true;
                            }
                            result.success(granted);
                            return;
                        }
                    }
                    case -504883868 -> {
                        if (!method2.equals("openLink")) {
                            break;
                        }
                        else {
                            final String url = (String)methodCall.argument("url");
                            // Only https links are opened. Null or any other scheme answers false
                            // without starting anything.
                            if (url != null && url.startsWith("https://")) {
                                try {
                                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity
                                    // from a non-activity context.
                                    context2.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    result.success(true);
                                    return;
                                }
                                catch (final ActivityNotFoundException ex2) {
                                    result.success(false);
                                    return;
                                }
                            }
                            result.success(false);
                            return;
                        }
                    }
                    case -543136094 -> {
                        if (!method2.equals("stopMissionNotice")) {
                            break;
                        }
                        else {
                            // Clearing running before stopping the service makes a pending
                            // ReminderNotifier post nothing.
                            MissionService.running = false;
                            context2.stopService(new Intent(context2, MissionService.class));
                            result.success(null);
                            return;
                        }
                    }
                    case -2066744934 -> {
                        if (!method2.equals("batteryOptimized")) {
                            break;
                        }
                        result.success(MainActivity.needsBatteryOptimizationExemption(context2));
                        return;
                    }
                }
                result.notImplemented();
            }
        }
    }

    /**
     * Selects the role explicitly. kind picks the branches of get() and onMethodCall.
     */
    public NativeMethodHandler(final Context context, final int kind) {
        this.kind = kind;
        this.context = context;
    }
}
