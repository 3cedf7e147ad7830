/*
 * Keeps one context, fixed when the object is built.
 */
package storage;

import android.content.Context;

/**
 * Holds the context that it was built for.
 */
public final class ContextStore {
  public final Context context;

  public ContextStore(Context context) {
    this.context = context;
  }
}
