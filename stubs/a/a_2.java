// Stand-in for a base class of Kotlin's collection functions: H(x) is the list of one element.
package a;

import java.util.Collections;
import java.util.List;

public abstract class a_2 {
  public static List H(Object element) {
    return Collections.singletonList(element);
  }
}
