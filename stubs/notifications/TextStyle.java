// Stand-in for AndroidX's notification styles: kind 0, the only one used, is the big-text style.
package notifications;

public final class TextStyle {
  public final int kind;
  public CharSequence bigText;

  public TextStyle(int kind) {
    this.kind = kind;
  }
}
