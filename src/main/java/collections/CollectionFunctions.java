/*
 * Collection helpers. joinTo builds text from elements, and joinToString wraps it with defaults
 * chosen by a mask. toList and toSet return an empty, single-element or copied result depending on
 * size. The getClass calls are null checks that throw NullPointerException before any work. Errors
 * raised while joining are rethrown unchanged.
 */
package collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;

public abstract class CollectionFunctions {
  /**
   * Returns the first element. An empty list throws NoSuchElementException, and a null list throws
   * NullPointerException from getClass.
   */
  public static Object first(ArrayList list) {
    list.getClass();
    if (list.isEmpty()) {
      throw new NoSuchElementException("List is empty.");
    }
    return list.get(0);
  }

  /**
   * Writes the prefix, then the elements joined by the separator, then the postfix. The separator
   * goes only between elements, so an empty iterable yields just prefix plus postfix.
   */
  public static final void joinTo(
      Iterable iterable,
      StringBuilder buffer,
      CharSequence separator,
      CharSequence prefix,
      CharSequence postfix,
      CharSequence truncated,
      Function1 transform) {
    iterable.getClass();
    StringBuilder out = buffer;
    try {
      out.append(prefix);
      int count = 0;
      for (Object element : iterable) {
        // count tells the first element from the rest, so a separator is never written before the
        // first one.
        count++;
        if (count > 1) {
          out.append(separator);
        }
        // A transform result must be a CharSequence or the cast fails. A null element is written
        // as "null".
        if (transform != null) {
          out.append((CharSequence) transform.invoke(element));
        } else if (element == null || (element instanceof CharSequence)) {
          out.append((CharSequence) element);
        } else if (element instanceof Character) {
          out.append(((Character) element).charValue());
        } else {
          // Other objects use toString, so 42 becomes "42".
          out.append(element.toString());
        }
      }
      out.append(postfix);
    } catch (Throwable t) {
      // Rethrowing keeps the original exception type, checked or not, without wrapping it.
      throw rethrow(t);
    }
  }

  public static String joinToString(
      Collection collection,
      String separator,
      String prefix,
      String postfix,
      Function1 transform,
      int mask) {
    String prefix1;
    String postfix1;
    Function1 transform1;
    // Bits 2, 4 and 32 of mask replace prefix, postfix and transform with "", "" and null.
    prefix1 = (mask & 2) != 0 ? "" : prefix;
    // For example, mask 6 empties both prefix and postfix, so [1, 2] with separator ", " gives "1,
    // 2".
    postfix1 = (mask & 4) != 0 ? "" : postfix;
    transform1 = (mask & 32) != 0 ? null : transform;
    collection.getClass();
    StringBuilder sb = new StringBuilder();
    joinTo(
        collection, sb, separator, prefix1, postfix1, "...", transform1);
    return sb.toString();
  }

  public static List toList(Collection collection) {
    collection.getClass();
    int size = collection.size();
    if (size == 0) {
      return CollectionsKt.emptyList();
    }
    // Two or more elements are copied, so later changes to the collection don't show in the
    // result.
    if (size != 1) {
      return new ArrayList<Object>(collection);
    }
    // A single element goes into listOf; a List is read by index, anything else through its
    // iterator.
    return CollectionsKt.listOf(collection instanceof List ? ((List) collection).get(0) : collection.iterator().next());
  }

  public static Set toSet(Collection collection) {
    collection.getClass();
    int size = collection.size();
    if (size == 0) {
      return SetsKt.emptySet();
    }
    if (size != 1) {
      // Pre-sized so that adding size elements never rehashes. Keeps first-seen order and drops
      // duplicates.
      LinkedHashSet linkedHashSet =
          new LinkedHashSet<Object>(MapFunctions.mapCapacity(collection.size()));
      // For [a, b, a], mapCapacity(3) gives 5 and the result is {a, b}.
      collection.getClass();
      Iterator iterator = collection.iterator();
      while (iterator.hasNext()) {
        linkedHashSet.add(iterator.next());
      }
      return linkedHashSet;
    }
    Object obj = collection instanceof List ? ((List) collection).get(0) : collection.iterator().next();
    // One element becomes a singleton set, which can't be changed.
    Set set = Collections.singleton(obj);
    set.getClass();
    return set;
  }

  // Rethrows any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    // The unchecked cast to T lets a checked exception leave a method that declares none. The
    // return type only exists so callers can write throw rethrow(t).
    throw (T) t;
  }
}
