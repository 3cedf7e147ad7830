// Stand-in for Flutter's event channel: setStreamHandler serves Dart's listen and cancel.
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartMessenger;

public final class EventChannel {
  public final DartMessenger messenger;
  public final String name;

  public EventChannel(DartMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setStreamHandler(StreamHandler handler) {
    messenger.setStreamHandler(name, handler);
  }

  /** Dart listens and cancels. */
  public interface StreamHandler {
    void onListen(Object arguments, EventSink events);

    void onCancel(Object arguments);
  }

  /** What a stream handler sends to Dart. */
  public interface EventSink {
    void success(Object event);

    void error(String code, String message, Object details);
  }
}
