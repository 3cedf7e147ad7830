// Stand-in for AndroidX's notification manager compat, handing on to the platform's
// NotificationManager.
package notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationPoster {
  public final Context context;

  public NotificationPoster(Context context) {
    this.context = context;
  }

  public void notify(String tag, int id, Notification notification) {
    context.getSystemService(NotificationManager.class).notify(tag, id, notification);
  }
}
