/*
 * Posts a reminder notification for a paused mission, and only while the service is paused and the
 * mission is still running. The title shows the paused_title string formatted with elapsedMillis,
 * the body is the given string resource, and tapping relaunches the app. It adds a Resume action
 * and a second action labelled Complete or Stop depending on the service's goalReached. Posting
 * under a fixed id replaces an earlier reminder instead of stacking another.
 */
package app.bridge;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import io.github.talretor.sprawlrun.MissionService;
import io.github.talretor.sprawlrun.R;

import notifications.ActionBuilder;
import notifications.NotificationBuilder;
import notifications.NotificationPoster;
import notifications.TextStyle;

public final class ReminderNotifier implements Runnable {
    public final int titleRes;
    public final MissionService service;
    public final long elapsedMillis;

    public ReminderNotifier(final MissionService service, final long elapsedMillis, final int titleRes) {
        this.service = service;
        this.elapsedMillis = elapsedMillis;
        this.titleRes = titleRes;
    }

    @Override
    public final void run() {
        final String text = service.getString(titleRes);
        if (service.paused) {
            // Both checks are needed. A resumed service or a mission stopped through
            // stopMissionNotice posts nothing.
            if (MissionService.running) {
                final NotificationBuilder nb = new NotificationBuilder(service, "run_paused");
                // Long strings are cut by limitText before use, in the title, the short text and
                // the expanded text alike.
                nb.contentTitle = NotificationBuilder.limitText(service.getString(R.string.paused_title, elapsedMillis));
                nb.contentText = NotificationBuilder.limitText(text);
                final TextStyle textStyle = new TextStyle(0);
                textStyle.bigText = NotificationBuilder.limitText(text);
                nb.setStyle(textStyle);
                nb.notification.icon = R.drawable.ic_notification;
                PendingIntent contentIntent = null;
                final Intent launchIntentForPackage = service.getPackageManager().getLaunchIntentForPackage(service.getPackageName());
                if (launchIntentForPackage != null) {
                    launchIntentForPackage.setPackage(null);
                    // NEW_TASK is needed because the intent starts from a service.
                    // RESET_TASK_IF_NEEDED brings an existing task to the front instead of
                    // stacking a new one.
                    launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    // Request code 0 reuses and refreshes the same PendingIntent.
                    contentIntent = PendingIntent.getActivity(service, 0, launchIntentForPackage, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                }
                nb.contentIntent = contentIntent;
                // Tapping dismisses the reminder.
                nb.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                nb.category = "reminder";
                nb.priority = Notification.PRIORITY_DEFAULT;
                nb.actions.add(new ActionBuilder(service.getString(R.string.action_resume), service.actionIntent("resume")).build());
                // The stop action is the same either way; only its label follows goalReached.
                nb.actions.add(new ActionBuilder(service.getString(service.goalReached ? R.string.action_complete : R.string.action_stop), service.stopIntent()).build());
                final Notification notification = nb.build();
                try {
                    // The fixed id 75417 makes each reminder replace the previous one. A
                    // SecurityException from posting is ignored, which leaves no reminder shown.
                    new NotificationPoster(service).notify(null, 75417, notification);
                }
                catch (final SecurityException ex) {}
            }
        }
    }
}
