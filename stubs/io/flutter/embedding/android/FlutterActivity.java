// Stand-in for Flutter's activity: onCreate gets its engine from the app's createEngine and keeps
// it. There is no Flutter view.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public abstract class FlutterActivity extends Activity {
  public FlutterEngine engine;

  public abstract FlutterEngine createEngine(FlutterActivity activity);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    engine = createEngine(this);
  }
}
