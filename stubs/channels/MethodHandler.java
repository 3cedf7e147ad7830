// Stand-in for Flutter's method-call handler of a method channel.
package channels;

public interface MethodHandler {
  void onMethodCall(MethodCall call, ResultChannel result);
}
