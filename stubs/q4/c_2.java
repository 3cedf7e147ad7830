// Stand-in for Flutter's Dart executor: q is the messenger; a records each entrypoint it was asked
// to run, since there is no Dart VM to run it.
package q4;

import java.util.ArrayList;
import java.util.List;

public final class c_2 {
  public final DartMessenger q = new DartMessenger();
  public final List<b_2> executed = new ArrayList<>();

  public void a(b_2 entrypoint, List<String> arguments) {
    executed.add(entrypoint);
  }
}
