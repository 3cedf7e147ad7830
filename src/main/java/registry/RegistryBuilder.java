/*
 * Starts with the given context, an empty entries map, count 0, a fresh Policy and enabled true,
 * all in final fields.
 */
package registry;

import android.content.Context;

import java.util.HashMap;

import policies.Policy;

/**
 * What a Registry is built from: the context, no entries yet and the default policy.
 */
public final class RegistryBuilder {
  public final Context context;
  public final HashMap entries = new HashMap();
  public final int count = 0;
  public final Policy policy = new Policy();
  public final boolean enabled = true;

  public RegistryBuilder(Context context) {
    this.context = context;
  }
}
