// Stand-in for Kotlin's shared int reference: the count of fade steps done.
package util;

public final class FadeState {
  public int count;
}
