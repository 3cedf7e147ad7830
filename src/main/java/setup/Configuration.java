/*
 * Keeps one int version, fixed at construction.
 */
package setup;

/**
 * A configuration of the given version.
 */
public final class Configuration {
  public final int version;

  public Configuration(int version) {
    this.version = version;
  }
}
