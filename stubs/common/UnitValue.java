// Stand-in for Kotlin's Unit.
package common;

public enum UnitValue {
  INSTANCE
}
