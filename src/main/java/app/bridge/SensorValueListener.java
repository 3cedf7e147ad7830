/*
 * Forwards the first value of each sensor event to a SensorSink as a long, and ignores accuracy
 * changes.
 */
package app.bridge;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import channels.SensorSink;

public final class SensorValueListener implements SensorEventListener {
    public final SensorSink sink;

    public SensorValueListener(final SensorSink sink) {
        this.sink = sink;
    }

    @Override
    public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }

    @Override
    public final void onSensorChanged(final SensorEvent sensorEvent) {
        // For a step counter, values[0] is a float step total. The cast truncates it, so 1234.0
        // becomes 1234.
        this.sink.emit((long) sensorEvent.values[0]);
    }
}
