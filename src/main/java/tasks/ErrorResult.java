package tasks;

import callbacks.MethodResult;

/**
 * Posted to answer a MethodResult with an error. Kind 1 is a failed export.
 */
public final class ErrorResult implements Runnable {
  public final int kind;
  public final MethodResult callback;
  public final Exception exception;

  public ErrorResult(int kind, MethodResult callback, Exception exception) {
    this.kind = kind;
    this.callback = callback;
    this.exception = exception;
  }

  @Override
  public void run() {
    callback.error(kind == 1 ? "exportFailed" : "failed", exception.getMessage(), null);
  }
}
