package io.github.talretor.sprawlrun;

import p4.b_2;

/**
 * The engine that MainActivity.createEngine last returned, cached or new.
 */
public final class EngineHolder {
  public static b_2 engine;
}
