// Stand-in for Flutter's stream handler of an event channel: Dart listens and cancels.
package channels;

public interface EventStreamHandler {
  void onListen(Object arguments, EventSink events);

  void onCancel(Object arguments);
}
