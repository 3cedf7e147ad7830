// Stand-in for Kotlin's setOf: the elements as a set in their first-seen order, through i5's
// listOf and toSet.
package collections;

import java.util.Set;

public final class CollectionUtils {
  public static Set setOf(Object... elements) {
    return i5.d_2.b0(i5.e_2.W(elements));
  }
}
