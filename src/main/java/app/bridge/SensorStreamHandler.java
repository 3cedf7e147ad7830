/*
 * Feeds two event streams from device sensors. Kind 12 registers a LocationListener that sends
 * each fix as a map, and other kinds register a step-counter listener that sends values through a
 * SensorSink. Each listener is kept in a field so onCancel can unregister whichever one onListen
 * set. A stream that fails its checks reports one error and registers nothing.
 */
package app.bridge;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import channels.SensorSink;

import collections.MapFunctions;

import io.flutter.plugin.common.EventChannel;

import kotlin.Pair;

/**
 * The event streams, chosen by kind: 12 sends each GPS fix, any other kind (13) the step-counter
 * values. Cancelling stops the updates.
 */
public final class SensorStreamHandler implements EventChannel.StreamHandler {
  public final Context context;
  public final int kind;
  public LocationListener locationListener;
  public SensorValueListener sensorListener;

  public SensorStreamHandler(Context context, int kind) {
    this.context = context;
    this.kind = kind;
  }

  @Override
  public void onListen(Object arguments, EventChannel.EventSink events) {
    switch (kind) {
      case 12 -> {
        // Either location permission will do.
        if (context.checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
            && context.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
          events.error("permission", "Location permission is not granted", null);
          return;
        }
        // Accuracy is widened from float to double, and time is the fix's UTC time in
        // milliseconds, so every value is a number the channel can carry.
        locationListener = location -> events.success(MapFunctions.mapOf(
            new Pair("latitude", location.getLatitude()),
            new Pair("longitude", location.getLongitude()),
            new Pair("accuracy", (double) location.getAccuracy()),
            new Pair("time", location.getTime())));
        // Updates come at most every 1000 ms with no minimum distance, and are delivered on the
        // main looper.
        context.getSystemService(LocationManager.class).requestLocationUpdates(
            LocationManager.GPS_PROVIDER, 1000L, 0f, locationListener, Looper.getMainLooper());
      }
      default -> {
        SensorManager sensorManager = (SensorManager) context.getSystemService("sensor");
        // A missing sensor service and a device without a step counter both end in the unavailable
        // error.
        Sensor sensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) : null;
        if (sensor == null) {
          events.error("unavailable", "No step counter", null);
          return;
        }
        sensorListener = new SensorValueListener(new SensorSink(events));
        sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
      }
    }
  }

  @Override
  public void onCancel(Object arguments) {
    // Both listeners are checked, so cancel works for either kind and a second cancel does
    // nothing.
    if (locationListener != null) {
      context.getSystemService(LocationManager.class).removeUpdates(locationListener);
      locationListener = null;
    }
    if (sensorListener != null) {
      ((SensorManager) context.getSystemService("sensor")).unregisterListener(sensorListener);
      sensorListener = null;
    }
  }
}
