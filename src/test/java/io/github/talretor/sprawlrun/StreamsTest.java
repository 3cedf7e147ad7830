/*
 * Listens on the gps and steps event streams as Dart would and checks what MainActivity sends. The
 * gps stream sends one map per location, and the steps stream one whole-number count per step
 * reading. Nothing is sent after cancel, and a single error is sent when the permission or the
 * sensor is missing. Locations are fed through the shadow LocationManager and readings through the
 * shadow SensorManager.
 */
package io.github.talretor.sprawlrun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import io.flutter.embedding.engine.dart.DartMessenger.Events;

@RunWith(RobolectricTestRunner.class)
public class StreamsTest extends AppTest {
  /**
   * Sets the time both as wall-clock milliseconds and, in nanoseconds, as elapsed realtime; 1000
   * ms gives 1_000_000_000 ns.
   */
  private static Location fix(double latitude, double longitude, float accuracy, long time) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    location.setAccuracy(accuracy);
    location.setTime(time);
    location.setElapsedRealtimeNanos(time * 1_000_000L);
    return location;
  }

  @Test
  public void gpsSendsEachFixUntilCancelled() {
    launch();
    // Fine location is granted before listen, since without it the gps stream answers with the
    // permission error.
    shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
    LocationManager locations = app.getSystemService(LocationManager.class);
    Events events = messenger().listen(PREFIX + "gps", null);
    shadowOf(locations).simulateLocation(fix(52.5, 13.4, 4f, 1000L));
    shadowOf(locations).simulateLocation(fix(52.6, 13.5, 8f, 2000L));
    idle(0);
    // Each map carries the accuracy widened to a double (4f becomes 4.0) and the location's time
    // in milliseconds.
    assertEquals(List.of(
        Map.of("latitude", 52.5, "longitude", 13.4, "accuracy", 4.0, "time", 1000L),
        Map.of("latitude", 52.6, "longitude", 13.5, "accuracy", 8.0, "time", 2000L)), events.values);

    messenger().cancel(PREFIX + "gps", null);
    shadowOf(locations).simulateLocation(fix(52.7, 13.6, 4f, 3000L));
    idle(0);
    // After cancel no further location is added, so the list stays at two.
    assertEquals(2, events.values.size());
  }

  @Test
  public void stepsSendEachReadingUntilCancelled() {
    launch();
    ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
    Sensor counter = ShadowSensor.newInstance(19);
    sensors.addSensor(counter);
    Events events = messenger().listen(PREFIX + "steps", null);
    sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[] {120f}).build());
    sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[] {134.7f}).build());
    // Counts are sent as longs with the fraction dropped: 134.7 becomes 134.
    assertEquals(List.of(120L, 134L), events.values);

    messenger().cancel(PREFIX + "steps", null);
    sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[] {140f}).build());
    assertEquals(2, events.values.size());
  }

  @Test
  public void streamsSendAnErrorWithoutPermissionOrStepCounter() {
    launch();
    Events gps = messenger().listen(PREFIX + "gps", null);
    Events steps = messenger().listen(PREFIX + "steps", null);
    // Each stream sends one error and no values.
    assertEquals(List.of("permission"), gps.errors);
    assertEquals(List.of("unavailable"), steps.errors);
    assertEquals(List.of(), gps.values);
  }
}
