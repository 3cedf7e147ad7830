// Stand-in for Flutter's Dart executor: executeDartEntrypoint records each entrypoint it was asked
// to run, since there is no Dart VM to run it.
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.List;

public final class DartExecutor {
  public final DartMessenger binaryMessenger = new DartMessenger();
  public final List<DartEntrypoint> executed = new ArrayList<>();

  /**
   * Every call is recorded and its arguments dropped, whereas Flutter's executor ignores any call
   * after the first.
   */
  public void executeDartEntrypoint(DartEntrypoint entrypoint, List<String> arguments) {
    executed.add(entrypoint);
  }

  /** The assets path and the Dart function to run. */
  public static final class DartEntrypoint {
    public final String pathToBundle;
    public final String functionName;

    public DartEntrypoint(String pathToBundle, String functionName) {
      this.pathToBundle = pathToBundle;
      this.functionName = functionName;
    }
  }
}
