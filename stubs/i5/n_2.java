// Stand-in for Kotlin's empty set: m.
package i5;

import java.util.Collections;
import java.util.Set;

public final class n_2 {
  public static final Set m = Collections.emptySet();
}
