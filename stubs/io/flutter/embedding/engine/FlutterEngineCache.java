// Stand-in for Flutter's engine cache: put(id, engine) caches an engine, or uncaches the id when
// engine is null.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

public final class FlutterEngineCache {
  private static final FlutterEngineCache INSTANCE = new FlutterEngineCache();

  public final Map<String, FlutterEngine> cachedEngines = new HashMap<>();

  public static FlutterEngineCache getInstance() {
    return INSTANCE;
  }

  public void put(String id, FlutterEngine engine) {
    if (engine == null) {
      cachedEngines.remove(id);
    } else {
      cachedEngines.put(id, engine);
    }
  }
}
