// Stand-in for Kotlin's null-safe equality check.
package util;

import java.util.Objects;

public final class UriUtils {
  public static boolean areEqual(Object first, Object second) {
    return Objects.equals(first, second);
  }
}
