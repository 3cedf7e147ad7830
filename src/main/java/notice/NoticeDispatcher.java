/*
 * Sends a tapped notice action's name to Dart over a method channel; no result callback is passed,
 * so any reply is ignored.
 */
package notice;

import io.flutter.plugin.common.MethodChannel;

/**
 * Hands a tapped notice action to Dart as noticeAction on the notifications channel.
 */
public final class NoticeDispatcher {
  public final MethodChannel channel;

  public NoticeDispatcher(MethodChannel channel) {
    this.channel = channel;
  }

  public void dispatch(String action) {
    channel.invokeMethod("noticeAction", action);
  }
}
