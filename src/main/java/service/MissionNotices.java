/*
 * Sends MissionService a start command with the notice's text, paused and goalReached values; the
 * service then shows or updates its one notice.
 */
package service;

import android.content.Context;
import android.content.Intent;

import io.github.talretor.sprawlrun.MissionService;

/**
 * Starts MissionService with the notice's values, or updates it when it already runs.
 */
public final class MissionNotices {
  public static void show(Context context, String text, boolean tracking, boolean paused, boolean goalReached) {
    // Set before the service starts, as stopMissionNotice clears it before the service stops.
    MissionService.running = true;
    // startForegroundService requires the service to call startForeground soon after, which its
    // onStartCommand does.
    context.startForegroundService(new Intent(context, MissionService.class)
        .putExtra("text", text)
        .putExtra("paused", paused)
        .putExtra("goalReached", goalReached));
  }
}
