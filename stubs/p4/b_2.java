// Stand-in for Flutter's engine: c is its Dart executor. Like the real engine, creating one
// initialises the Flutter loader.
package p4;

import android.content.Context;

public final class b_2 {
  public final q4.c_2 c = new q4.c_2();

  public b_2(Context context) {
    b1.c_2.b0().m.a(context);
  }
}
