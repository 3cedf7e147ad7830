// Stand-in for Flutter's event sink: what an event channel's stream handler sends to Dart.
package channels;

public interface EventSink {
  void success(Object event);

  void error(String code, String message, Object details);
}
