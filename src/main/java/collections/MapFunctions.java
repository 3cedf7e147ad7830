/*
 * Builds insertion-ordered maps from pairs, sized by mapCapacity so that filling them never
 * resizes; toSet uses mapCapacity too.
 */
package collections;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public abstract class MapFunctions {
  public static Map mapOf(Pair... pairs) {
    if (pairs.length > 0) {
      Map map = new LinkedHashMap(mapCapacity(pairs.length));
      for (Pair pair : pairs) {
        // A repeated key keeps its first position but takes the later value.
        map.put(pair.getFirst(), pair.getSecond());
      }
      return map;
    }
    return MapsKt.emptyMap();
  }

  /**
   * Returns a HashMap capacity that holds expectedSize entries at load factor 0.75 without
   * resizing. For example, 12 gives 12/0.75+1 = 17.
   */
  public static int mapCapacity(int expectedSize) {
    if (expectedSize < 0) {
      return expectedSize;
    }
    if (expectedSize >= 3) {
      // From 2^30 up, the division could pass the int range, so the largest int is used instead; 3
      // gives 3/0.75+1 = 5.
      return expectedSize < 1073741824 ? (int) ((float) expectedSize / 0.75f + 1.0f) : Integer.MAX_VALUE;
    }
    // Small sizes get one extra slot: 0 gives 1, 1 gives 2, 2 gives 3.
    return expectedSize + 1;
  }
}
