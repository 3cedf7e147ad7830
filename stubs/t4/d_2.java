// Stand-in for Flutter's loader: b tells that it is initialised; e.b is the Flutter assets path.
package t4;

import android.content.Context;

public final class d_2 {
  public boolean b;
  public Info e;

  public void a(Context context) {
    if (!b) {
      e = new Info("flutter_assets");
      b = true;
    }
  }

  /** Where the Flutter assets of the application are. */
  public static final class Info {
    public final String b;

    public Info(String b) {
      this.b = b;
    }
  }
}
