// Stand-in for Flutter's event channel (new c_2(messenger, name), g0 sets the stream handler) and,
// as its static b0, Flutter's injector, whose m is the one loader.
package b1;

import channels.EventStreamHandler;
import q4.DartMessenger;

public final class c_2 {
  private static final Injector INJECTOR = new Injector();

  public final DartMessenger messenger;
  public final String name;

  public c_2(DartMessenger messenger, String name) {
    this.messenger = messenger;
    this.name = name;
  }

  public void g0(EventStreamHandler handler) {
    messenger.setStreamHandler(name, handler);
  }

  public static Injector b0() {
    return INJECTOR;
  }

  public static final class Injector {
    public final t4.d_2 m = new t4.d_2();
  }
}
