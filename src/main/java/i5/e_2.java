package i5;

import java.util.Arrays;
import java.util.List;

public abstract class e_2 extends a.a_2 {
  public static List W(Object... objArr) {
    if (objArr.length <= 0) {
      return l_2.m;
    }
    // The list is fixed-size and backed by objArr, so writes go through to the array.
    List asList = Arrays.asList(objArr);
    asList.getClass();
    return asList;
  }
}
