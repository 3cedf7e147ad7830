package channels;

/**
 * Sends each step-counter value on the steps stream.
 */
public final class SensorSink {
  public final EventSink events;

  public SensorSink(EventSink events) {
    this.events = events;
  }

  public void emit(long value) {
    events.success(value);
  }
}
