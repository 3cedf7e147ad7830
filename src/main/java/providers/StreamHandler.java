package providers;

/**
 * Provides an object on demand.
 */
public interface StreamHandler {
  Object get();
}
