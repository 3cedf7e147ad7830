/*
 * One static slot for the FlutterEngine, which tests read to reach its messenger.
 */
package io.github.talretor.sprawlrun;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * The engine that MainActivity.createEngine last returned, cached or new.
 */
public final class EngineHolder {
  public static FlutterEngine engine;
}
