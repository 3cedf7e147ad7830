/*
 * Answers a method result with an error when run, so a worker thread can post it to a handler. The
 * error code is exportFailed for kind 1 and failed for any other kind, with the exception's
 * message.
 */
package tasks;

import io.flutter.plugin.common.MethodChannel;

/**
 * Posted to answer a method call with an error. Kind 1 is a failed export.
 */
public final class ErrorResult implements Runnable {
  public final int kind;
  public final MethodChannel.Result callback;
  public final Exception exception;

  public ErrorResult(int kind, MethodChannel.Result callback, Exception exception) {
    this.kind = kind;
    this.callback = callback;
    this.exception = exception;
  }

  @Override
  public void run() {
    callback.error(kind == 1 ? "exportFailed" : "failed", exception.getMessage(), null);
  }
}
