// Stand-in for Kotlin's empty list: m.
package i5;

import java.util.Collections;
import java.util.List;

public final class l_2 {
  public static final List m = Collections.emptyList();
}
