// Stand-in for Flutter's method-call result (Flutter's embedding is not served here): c answers a
// value, b an error. callbacks.MethodResult and channels.ResultChannel are the same object.
package y4;

public interface k_2 {
  void c(Object result);

  void b(String code, String message, Object details);
}
