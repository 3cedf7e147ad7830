// Stand-in for Flutter's engine. Like the real engine, creating one initialises the Flutter
// loader.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.FlutterInjector;
import io.flutter.embedding.engine.dart.DartExecutor;

public final class FlutterEngine {
  public final DartExecutor dartExecutor = new DartExecutor();

  public FlutterEngine(Context context) {
    FlutterInjector.instance().flutterLoader.startInitialization(context);
  }
}
