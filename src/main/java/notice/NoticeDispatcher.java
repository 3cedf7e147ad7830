package notice;

import z4.q_2;

/**
 * Hands a tapped notice action to Dart as noticeAction on the notifications channel.
 */
public final class NoticeDispatcher {
  public final q_2 channel;

  public NoticeDispatcher(q_2 channel) {
    this.channel = channel;
  }

  public void dispatch(String action) {
    channel.a("noticeAction", action);
  }
}
