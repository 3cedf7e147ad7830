package i5;

import java.util.Arrays;
import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class e_2 {
  public static List W(Object... objArr) {
    if (objArr.length <= 0) {
      return CollectionsKt.emptyList();
    }
    // The list is fixed-size and backed by objArr, so writes go through to the array.
    List asList = Arrays.asList(objArr);
    asList.getClass();
    return asList;
  }
}
