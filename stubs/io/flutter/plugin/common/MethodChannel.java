// Stand-in for Flutter's method channel: setMethodCallHandler serves Dart's calls; invokeMethod
// invokes a method on Dart's side, which the messenger keeps for whoever plays Dart.
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartMessenger;

public final class MethodChannel {
  public final DartMessenger messenger;
  public final String name;

  public MethodChannel(DartMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setMethodCallHandler(MethodCallHandler handler) {
    messenger.setMethodHandler(name, handler);
  }

  public void invokeMethod(String method, Object arguments) {
    // The call is only recorded, and no codec checks the arguments, so values that Flutter could
    // not encode are kept as given.
    messenger.receive(name, new MethodCall(method, arguments));
  }

  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }

  /** The answer to one method call: a value, an error, or that the method is not implemented. */
  public interface Result {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
  }
}
