/*
 * Pairs a context with an activity, storing each as given in a final field.
 */
package sharing;

import android.app.Activity;
import android.content.Context;

/**
 * A context and the activity attached to it, if any.
 */
public final class ContextPair {
  public final Context context;
  public final Activity activity;

  public ContextPair(Context context, Activity activity) {
    this.context = context;
    this.activity = activity;
  }
}
