// Stand-in for Flutter's activity: onCreate gets its engine from the app's createEngine and keeps
// it. There is no Flutter view.
package o4;

import android.app.Activity;
import android.os.Bundle;

import p4.b_2;

public abstract class d_2 extends Activity {
  public b_2 engine;

  public abstract b_2 createEngine(d_2 activity);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    engine = createEngine(this);
  }
}
