/*
 * Keeps one int value, fixed when the object is built.
 */
package factories;

/**
 * Holds the value that it was built with.
 */
public final class Factory {
  public final int value;

  public Factory(int value) {
    this.value = value;
  }
}
