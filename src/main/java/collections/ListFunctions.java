/*
 * Builds a list from varargs: no arguments give the empty list, any others a list view of the
 * array.
 */
package collections;

import java.util.Arrays;
import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class ListFunctions {
  public static List listOf(Object... objArr) {
    if (objArr.length <= 0) {
      return CollectionsKt.emptyList();
    }
    // The list is fixed-size and backed by objArr, so writes go through to the array.
    List asList = Arrays.asList(objArr);
    asList.getClass();
    return asList;
  }
}
