package i5;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class o_2 extends android.support.v4.media.session.b_2 {
  public static Map b0(h5.b_2... pairs) {
    if (pairs.length > 0) {
      Map map = new LinkedHashMap(a0(pairs.length));
      for (h5.b_2 pair : pairs) {
        // A repeated key keeps its first position but takes the later value.
        map.put(pair.m, pair.n);
      }
      return map;
    }
    return m_2.m;
  }

  /**
   * Returns a HashMap capacity that holds expectedSize entries at load factor 0.75 without
   * resizing. For example, 12 gives 12/0.75+1 = 17.
   */
  public static int a0(int expectedSize) {
    if (expectedSize < 0) {
      return expectedSize;
    }
    if (expectedSize >= 3) {
      return expectedSize < 1073741824 ? (int) ((float) expectedSize / 0.75f + 1.0f) : Integer.MAX_VALUE;
    }
    return expectedSize + 1;
  }
}
