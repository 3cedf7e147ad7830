// Stand-in for Kotlin's empty map: m.
package i5;

import java.util.Collections;
import java.util.Map;

public final class m_2 {
  public static final Map m = Collections.emptyMap();
}
