/*
 * Holds one registry's context, entries, count, policy and enabled flag, all fixed at
 * construction. The static instance is the shared one, and tests reset it to null.
 */
package registry;

import android.content.Context;

import java.util.HashMap;

import policies.Policy;

/**
 * The one registry, built from a RegistryBuilder by NativeMethodHandler.get().
 */
public final class Registry {
  public static Registry instance;

  public final Context context;
  public final HashMap entries;
  public final int count;
  public final Policy policy;
  public final boolean enabled;

  public Registry(Context context, HashMap entries, int count, Policy policy, boolean enabled) {
    this.context = context;
    this.entries = entries;
    this.count = count;
    this.policy = policy;
    this.enabled = enabled;
  }
}
