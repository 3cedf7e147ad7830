// Stand-in for Flutter's loader: where the application's Flutter assets are, once initialised.
package io.flutter.embedding.engine.loader;

import android.content.Context;

public final class FlutterLoader {
  public boolean initialized;
  public FlutterApplicationInfo flutterApplicationInfo;

  public void startInitialization(Context context) {
    if (!initialized) {
      // The context is ignored, while Flutter reads any override of this name from the manifest.
      flutterApplicationInfo = new FlutterApplicationInfo("flutter_assets");
      initialized = true;
    }
  }

  public static final class FlutterApplicationInfo {
    public final String flutterAssetsDir;

    public FlutterApplicationInfo(String flutterAssetsDir) {
      this.flutterAssetsDir = flutterAssetsDir;
    }
  }
}
