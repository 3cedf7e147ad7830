// Stand-in for Kotlin's Pair: m the first value, n the second.
package h5;

public final class b_2 {
  public final Object m;
  public final Object n;

  public b_2(Object m, Object n) {
    this.m = m;
    this.n = n;
  }
}
