// Stand-in for Flutter's method-call result as a method handler receives it: the same object as
// callbacks.MethodResult and y4.k_2.
package channels;

public interface ResultChannel extends callbacks.MethodResult {}
