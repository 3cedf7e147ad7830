// Stand-in for Flutter's method-call result under the name the bridge code uses; it is also a
// y4.k_2, so a result parked on MainActivity is answered through the same object.
package callbacks;

public interface MethodResult extends y4.k_2 {
  void success(Object result);

  void error(String code, String message, Object details);

  void notImplemented();

  @Override
  default void c(Object result) {
    success(result);
  }

  @Override
  default void b(String code, String message, Object details) {
    error(code, message, details);
  }
}
