// Stand-in for Kotlin's one-argument function type.
package r5;

public interface l_2 {
  Object a(Object x);
}
