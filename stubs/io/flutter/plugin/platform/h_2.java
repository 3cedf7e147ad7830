// Stand-in for Flutter's engine cache: a() the one cache, a its engines by id, b(id, engine) caches
// an engine, or uncaches the id when engine is null.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

import p4.b_2;

public final class h_2 {
  private static final h_2 INSTANCE = new h_2();

  public final Map<String, b_2> a = new HashMap<>();

  public static h_2 a() {
    return INSTANCE;
  }

  public void b(String id, b_2 engine) {
    if (engine == null) {
      a.remove(id);
    } else {
      a.put(id, engine);
    }
  }
}
