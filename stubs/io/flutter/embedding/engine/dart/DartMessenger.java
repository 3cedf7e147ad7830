// Stand-in for Flutter's binary messenger. There is no Dart VM: whoever holds the messenger plays
// Dart's part. send calls a method on a channel and returns its Reply; listen and cancel drive an
// event channel and collect its Events; received lists the calls the app invoked on a channel.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DartMessenger {
  private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
  private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
  private final Map<String, List<MethodCall>> received = new HashMap<>();

  public void setMethodHandler(String channel, MethodChannel.MethodCallHandler handler) {
    methodHandlers.put(channel, handler);
  }

  public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
    streamHandlers.put(channel, handler);
  }

  public MethodChannel.MethodCallHandler handler(String channel) {
    return methodHandlers.get(channel);
  }

  /** Dart's call of method on channel. The reply fills in when the app answers, now or later. */
  public Reply send(String channel, String method, Object arguments) {
    Reply reply = new Reply();
    MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
    if (handler == null) {
      // Flutter does not send this error from the Android side; Dart raises MissingPluginException
      // itself when no handler answers.
      reply.error("MissingPluginException", "No handler on " + channel, null);
    } else {
      handler.onMethodCall(new MethodCall(method, arguments), reply);
    }
    return reply;
  }

  public Events listen(String channel, Object arguments) {
    Events events = new Events();
    // When no handler is set, this throws in Java, whereas in Flutter Dart's listen fails with
    // MissingPluginException.
    streamHandler(channel).onListen(arguments, events);
    return events;
  }

  public void cancel(String channel, Object arguments) {
    streamHandler(channel).onCancel(arguments);
  }

  /** A call that the app invokes on Dart's side. */
  public synchronized void receive(String channel, MethodCall call) {
    received.computeIfAbsent(channel, name -> new ArrayList<>()).add(call);
  }

  public synchronized List<MethodCall> received(String channel) {
    return new ArrayList<>(received.getOrDefault(channel, Collections.emptyList()));
  }

  private EventChannel.StreamHandler streamHandler(String channel) {
    EventChannel.StreamHandler handler = streamHandlers.get(channel);
    if (handler == null) {
      throw new IllegalArgumentException("no stream handler on " + channel);
    }
    return handler;
  }

  /** Dart's side of one method call: empty until answered. */
  public static final class Reply implements MethodChannel.Result {
    public volatile boolean answered;
    public volatile Object value;
    public volatile String errorCode;
    public volatile String errorMessage;
    public volatile boolean notImplemented;

    /**
     * A later answer overwrites an earlier one here, while Flutter throws IllegalStateException on
     * a second reply; values are also kept without being encoded.
     */
    @Override
    public void success(Object result) {
      value = result;
      answered = true;
    }

    @Override
    public void error(String code, String message, Object details) {
      errorCode = code;
      errorMessage = message;
      answered = true;
    }

    @Override
    public void notImplemented() {
      notImplemented = true;
      answered = true;
    }

    @Override
    public String toString() {
      if (!answered) {
        return "(pending)";
      }
      if (notImplemented) {
        return "(not implemented)";
      }
      return errorCode != null ? "error " + errorCode + ": " + errorMessage : String.valueOf(value);
    }
  }

  /** Dart's side of one event stream: the events and error codes received, in order. */
  public static final class Events implements EventChannel.EventSink {
    public final List<Object> values = Collections.synchronizedList(new ArrayList<>());
    public final List<String> errors = Collections.synchronizedList(new ArrayList<>());

    /**
     * Events are still collected after cancel, whereas Flutter's sink drops them.
     */
    @Override
    public void success(Object event) {
      values.add(event);
    }

    @Override
    public void error(String code, String message, Object details) {
      errors.add(code);
    }
  }
}
