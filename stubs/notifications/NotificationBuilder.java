// Stand-in for AndroidX's notification compat builder (androidx.core is served only as an AAR):
// it holds what the caller sets and builds through the platform's Notification.Builder.
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import java.util.ArrayList;

public final class NotificationBuilder {
  private static final int MAX_TEXT_LENGTH = 5120;

  public final Context context;
  public final String channelId;
  /** Carries the small icon and the flags. */
  public final Notification notification = new Notification();
  public final ArrayList<Notification.Action> actions = new ArrayList<>();
  public CharSequence contentTitle;
  public CharSequence contentText;
  public PendingIntent contentIntent;
  public String category;
  public int priority;
  public TextStyle style;

  public NotificationBuilder(Context context, String channelId) {
    this.context = context;
    this.channelId = channelId;
  }

  public static CharSequence limitText(CharSequence text) {
    return text != null && text.length() > MAX_TEXT_LENGTH ? text.subSequence(0, MAX_TEXT_LENGTH) : text;
  }

  public void setStyle(TextStyle style) {
    this.style = style;
  }

  public void setFlag(int mask, boolean value) {
    notification.flags = value ? notification.flags | mask : notification.flags & ~mask;
  }

  /**
   * The texts go in as they were set, whereas AndroidX's setters cut each one to limitText's
   * length first.
   */
  public Notification build() {
    Notification.Builder builder = new Notification.Builder(context, channelId)
        .setSmallIcon(notification.icon)
        .setContentTitle(contentTitle)
        .setContentText(contentText)
        .setContentIntent(contentIntent)
        .setCategory(category)
        .setPriority(priority);
    // Every style becomes big text whatever its kind, whereas AndroidX has a separate class for
    // each style.
    if (style != null) {
      builder.setStyle(new Notification.BigTextStyle().bigText(style.bigText));
    }
    for (Notification.Action action : actions) {
      builder.addAction(action);
    }
    Notification built = builder.build();
    built.flags |= notification.flags;
    return built;
  }
}
