// Stand-in for Flutter's injector: the one Flutter loader.
package io.flutter;

import io.flutter.embedding.engine.loader.FlutterLoader;

public final class FlutterInjector {
  private static final FlutterInjector INSTANCE = new FlutterInjector();

  public final FlutterLoader flutterLoader = new FlutterLoader();

  public static FlutterInjector instance() {
    return INSTANCE;
  }
}
