// Stand-in for Flutter's Dart entrypoint: the assets path and the Dart function to run.
package q4;

public final class b_2 {
  public final String pathToBundle;
  public final String functionName;

  public b_2(String pathToBundle, String functionName) {
    this.pathToBundle = pathToBundle;
    this.functionName = functionName;
  }
}
