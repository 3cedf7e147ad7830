// Stand-in for a base class of Kotlin's collection functions: c(closeable, cause) is Kotlin's
// closeFinally, which closes and keeps a close failure as suppressed on the cause.
package android.support.v4.media.session;

import java.io.Closeable;

public abstract class b_2 {
  public static void c(Closeable closeable, Throwable cause) throws java.io.IOException {
    if (closeable == null) {
      return;
    }
    if (cause == null) {
      closeable.close();
      return;
    }
    try {
      closeable.close();
    } catch (Throwable closeFailure) {
      cause.addSuppressed(closeFailure);
    }
  }
}
