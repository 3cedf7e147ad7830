/*
 * Serves two Flutter method channels and a Supplier from one class, selected by kind. Kind 0
 * answers step-counter availability and the activity-recognition permission. Any other kind
 * handles mission notices, battery-optimization exemption, notification permission, opening links
 * and stopping the mission service. As a Supplier, kind 2 builds a Configuration, kind 3 a
 * ContextStore, and any other kind returns the process-wide Registry, created on first use.
 * Requests that need the user park the Result on the MainActivity found through its weak
 * reference. Only one request of each kind can be parked at a time. With no live activity, a
 * request reports the current state instead.
 */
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

public final class NativeMethodHandler implements MethodChannel.MethodCallHandler, Supplier {
    /**
     * Selects the behaviour of both get and onMethodCall: 0, 1, 2 or 3, where any value other than
     * 0 is handled by the default branch of onMethodCall.
     */
    public final int kind;
    public final Context context;

    /**
     * Always selects kind 1, the mission and permission channel.
     */
    public NativeMethodHandler(final Context context, final MainActivity mainActivity) {
        this.kind = 1;
        this.context = context;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 2 -> {
                new DefaultSettings();
                new Factory(19);
                context.getApplicationContext();
                // Only this Configuration is returned from this branch.
                final Configuration configuration = new Configuration(2);
                final HashMap<Object, Object> l = new HashMap<>();
                final HashMap<Object, Object> l2 = new HashMap<>();
                l.clear();
                l2.clear();
                return configuration;
            }
            case 3 -> {
                return new ContextStore(context);
            }
            default -> {
                // Locking on the Registry class makes concurrent first calls create a single
                // instance, because the null check runs inside the lock.
                synchronized (Registry.class) {
                    if (Registry.instance == null) {
                        final RegistryBuilder builder = new RegistryBuilder(context);
                        // The Registry is built from the builder's fields, which are filled in
                        // from the context.
                        Registry.instance = new Registry(builder.context, builder.entries, builder.count, builder.policy, builder.enabled);
                    }
                    return Registry.instance;
                }
            }
        }
    }

    @Override
    public final void onMethodCall(final MethodCall methodCall, final MethodChannel.Result result) {
        switch (kind) {
            case 0 -> {
                final String method = methodCall.method;
                // Dispatch first compares hash codes and then confirms with equals. A different
                // name with a colliding hash breaks out to notImplemented.
                switch (method.hashCode()) {
                    case -733902135 -> {
                        if (!method.equals("available")) {
                            break;
                        } else {
                            // A missing sensor service is treated the same as a missing sensor.
                            final SensorManager sensorManager = (SensorManager) context.getSystemService("sensor");
                            Sensor sensor = null;
                            if (sensorManager != null) {
                                // Only a hardware step counter counts. A device without one
                                // answers false.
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
                            final boolean granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || context.checkSelfPermission("android.permission.ACTIVITY_RECOGNITION") == PackageManager.PERMISSION_GRANTED;
                            result.success(granted);
                            return;
                        }
                    }
                    case 746581438 -> {
                        if (!method.equals("requestPermission")) {
                            break;
                        } else {
                            // The activity is reached through a static weak reference, so it is
                            // null when no activity is alive or it has been collected.
                            final Reference weakReference = MainActivity.activityRef;
                            MainActivity mainActivity = null;
                            if (weakReference != null) {
                                mainActivity = (MainActivity) weakReference.get();
                            }
                            Boolean granted;
                            if (mainActivity == null) {
                                // With no activity, no dialog can be shown, so the current
                                // permission state is reported as is.
                                granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || context.checkSelfPermission("android.permission.ACTIVITY_RECOGNITION") == PackageManager.PERMISSION_GRANTED;
                                result.success(granted);
                                return;
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mainActivity.checkSelfPermission("android.permission.ACTIVITY_RECOGNITION") != PackageManager.PERMISSION_GRANTED) {
                                // A second request while one is waiting answers false at once,
                                // instead of overwriting the parked Result, which would leave the
                                // first call unanswered.
                                if (mainActivity.activityPermissionResult != null) {
                                    granted = false;
                                    result.success(granted);
                                    return;
                                } else {
                                    // The Result is parked on the activity before the dialog is
                                    // requested and is not answered here. It stays set until it is
                                    // cleared, and while it is set it blocks further requests.
                                    mainActivity.activityPermissionResult = result;
                                    mainActivity.requestPermissions(new String[] { "android.permission.ACTIVITY_RECOGNITION" }, mainActivity.activityPermissionRequestCode);
                                    return;
                                }
                            } else {
                                // Reached below API 29 or when the permission is already granted.
                                granted = true;
                                result.success(granted);
                                return;
                            }
                        }
                    }
                }
                // Unknown method names and hash collisions end here.
                result.notImplemented();
            }
            default -> {
                // Stays false unless the goalReached argument is true.
                boolean goalReached = false;
                final String method = methodCall.method;
                String text;
                switch (method.hashCode()) {
                    case 1934356795 -> {
                        if (!method.equals("updateMissionNotice")) {
                            break;
                        }
                        else {
                            // A missing text argument becomes an empty string, and missing
                            // booleans count as false, so a bare call shows a notice with empty
                            // text and all flags off.
                            if ((text = (String)methodCall.argument("text")) == null) {
                                text = "";
                            }
                            final Boolean trackingArgument = (Boolean)methodCall.argument("tracking");
                            // This check unboxes a null Boolean as false instead of throwing a
                            // NullPointerException.
                            final boolean tracking = trackingArgument != null && trackingArgument;
                            final Boolean pausedArgument = (Boolean)methodCall.argument("paused");
                            final boolean paused = pausedArgument != null && pausedArgument;
                            final Boolean goalArgument = (Boolean)methodCall.argument("goalReached");
                            if (goalArgument != null && goalArgument) {
                                goalReached = true;
                            }
                            // Update and start read the same arguments and make the same call, so
                            // they behave the same here.
                            MissionNotices.show(context, text, tracking, paused, goalReached);
                            result.success(null);
                            return;
                        }
                    }
                    // Same argument handling as updateMissionNotice above.
                    case 1426638402 -> {
                        if (!method.equals("startMissionNotice")) {
                            break;
                        }
                        else {
                            if ((text = (String)methodCall.argument("text")) == null) {
                                text = "";
                            }
                            final Boolean trackingArgument = (Boolean)methodCall.argument("tracking");
                            final boolean tracking = trackingArgument != null && trackingArgument;
                            final Boolean pausedArgument = (Boolean)methodCall.argument("paused");
                            final boolean paused = pausedArgument != null && pausedArgument;
                            final Boolean goalArgument = (Boolean)methodCall.argument("goalReached");
                            if (goalArgument != null && goalArgument) {
                                goalReached = true;
                            }
                            MissionNotices.show(context, text, tracking, paused, goalReached);
                            result.success(null);
                            return;
                        }
                    }
                    case 1015297259 -> {
                        if (!method.equals("requestBatteryExemption")) {
                            break;
                        }
                        else {
                            final Reference weakReference = MainActivity.activityRef;
                            MainActivity mainActivity;
                            if (weakReference != null) {
                                mainActivity = (MainActivity) weakReference.get();
                            }
                            else {
                                mainActivity = null;
                            }
                            if (mainActivity == null) {
                                // With no activity the user cannot be asked. The answer is true
                                // only when no exemption is needed.
                                result.success(!MainActivity.needsBatteryOptimizationExemption(context));
                                return;
                            }
                            // An app that is already exempt answers true without showing any
                            // prompt.
                            if (!MainActivity.needsBatteryOptimizationExemption(mainActivity)) {
                                result.success(true);
                                return;
                            }
                            // A prompt already waiting makes this call answer false, leaving the
                            // parked Result in place.
                            if (mainActivity.batteryOptimizationResult != null) {
                                result.success(false);
                                return;
                            }
                            mainActivity.batteryOptimizationResult = result;
                            try {
                                // Opens the system prompt for this package. The parked result is
                                // answered later under batteryRequestCode.
                                mainActivity.startActivityForResult(new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", Uri.parse("package:" + mainActivity.getPackageName())), mainActivity.batteryRequestCode);
                                return;
                            }
                            catch (final Exception ex) {
                                // If the prompt cannot be started, for example because no activity
                                // handles the intent, the parked Result is cleared so later
                                // requests are not blocked.
                                mainActivity.batteryOptimizationResult = null;
                                result.success(false);
                                return;
                            }
                        }
                    }
                    case 746581438 -> {
                        if (!method.equals("requestPermission")) {
                            break;
                        }
                        else {
                            final Reference weakReference = MainActivity.activityRef;
                            MainActivity mainActivity = null;
                            if (weakReference != null) {
                                mainActivity = (MainActivity) weakReference.get();
                            }
                            Object granted;
                            if (mainActivity == null) {
                                // POST_NOTIFICATIONS is a runtime permission only from API 33, so
                                // older devices count as granted.
                                granted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
                            }
                            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && mainActivity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                                // Same single-pending rule as the activity-recognition request,
                                // using the activity's other permission slot and request code.
                                if (mainActivity.locationPermissionResult != null) {
                                    granted = false;
                                }
                                else {
                                    mainActivity.locationPermissionResult = result;
                                    mainActivity.requestPermissions(new String[] { "android.permission.POST_NOTIFICATIONS" }, mainActivity.locationPermissionRequestCode);
                                    return;
                                }
                            }
                            else {
                                granted = true;
                            }
                            // granted holds a Boolean boxed as Object and is answered as true or
                            // false.
                            result.success(granted);
                            return;
                        }
                    }
                    case -504883868 -> {
                        if (!method.equals("openLink")) {
                            break;
                        }
                        else {
                            final String url = (String)methodCall.argument("url");
                            if (url != null && url.startsWith("https://")) {
                                try {
                                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity
                                    // from a non-activity context.
                                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    result.success(true);
                                    return;
                                }
                                catch (final ActivityNotFoundException ex) {
                                    // No app can handle the VIEW intent, so the call answers
                                    // false.
                                    result.success(false);
                                    return;
                                }
                            }
                            result.success(false);
                            return;
                        }
                    }
                    case -543136094 -> {
                        if (!method.equals("stopMissionNotice")) {
                            break;
                        }
                        else {
                            // The static running flag is cleared before the service is stopped.
                            // ReminderNotifier checks this flag, so a reminder that runs later
                            // posts nothing.
                            MissionService.running = false;
                            context.stopService(new Intent(context, MissionService.class));
                            result.success(null);
                            return;
                        }
                    }
                    case -2066744934 -> {
                        if (!method.equals("batteryOptimized")) {
                            break;
                        }
                        // Answers true while the app still needs the exemption, meaning it is
                        // still under battery optimization.
                        result.success(MainActivity.needsBatteryOptimizationExemption(context));
                        return;
                    }
                }
                result.notImplemented();
            }
        }
    }

    /**
     * Used for kinds other than 1. Kind 0 answers the step-counter channel, and kinds 2 and 3
     * select what get returns.
     */
    public NativeMethodHandler(final Context context, final int kind) {
        this.kind = kind;
        this.context = context;
    }
}
