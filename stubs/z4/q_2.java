// Stand-in for Flutter's method channel: b sets the handler of Dart's calls; a invokes a method on
// Dart's side, which the messenger keeps for whoever plays Dart.
package z4;

import channels.MethodCall;
import channels.MethodHandler;
import q4.DartMessenger;

public final class q_2 {
  public final DartMessenger messenger;
  public final String name;

  public q_2(DartMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void b(MethodHandler handler) {
    messenger.setMethodHandler(name, handler);
  }

  public void a(String method, Object arguments) {
    messenger.receive(name, new MethodCall(method, arguments));
  }
}
