// Stand-in for AndroidX's notification action builder, handing on to the platform's.
package notifications;

import android.app.Notification;
import android.app.PendingIntent;

public final class ActionBuilder {
  public final CharSequence title;
  public final PendingIntent intent;

  public ActionBuilder(CharSequence title, PendingIntent intent) {
    this.title = title;
    this.intent = intent;
  }

  public Notification.Action build() {
    // The action never has an icon, whereas AndroidX's builder takes one.
    return new Notification.Action.Builder(null, title, intent).build();
  }
}
