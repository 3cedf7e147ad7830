// Stand-in for Kotlin's function type of no arguments.
package functions;

public interface ValueProducer {
  Object invoke();
}
