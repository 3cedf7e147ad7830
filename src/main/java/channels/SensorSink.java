/*
 * Wraps an event sink so a sensor listener can send each reading as a long on the stream.
 */
package channels;

import io.flutter.plugin.common.EventChannel;

/**
 * Sends each step-counter value on the steps stream.
 */
public final class SensorSink {
  public final EventChannel.EventSink events;

  public SensorSink(EventChannel.EventSink events) {
    this.events = events;
  }

  public void emit(long value) {
    events.success(value);
  }
}
