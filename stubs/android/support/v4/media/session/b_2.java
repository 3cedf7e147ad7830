// Stand-in for a base class of Kotlin's collection functions: c(closeable, cause) is Kotlin's
// closeFinally after a failure, which closes and keeps a close failure as suppressed on the cause.
package android.support.v4.media.session;

import java.io.Closeable;

public abstract class b_2 {
  public static void c(Closeable closeable, Throwable cause) {
    try {
      closeable.close();
    } catch (Throwable closeFailure) {
      cause.addSuppressed(closeFailure);
    }
  }
}
