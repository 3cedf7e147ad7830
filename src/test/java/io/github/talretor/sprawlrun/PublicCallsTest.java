/*
 * Calls public entry points outside the app package directly: NativeMethodHandler.get,
 * AuthorityProvider.invoke and the CollectionFunctions, ListFunctions and MapFunctions helpers.
 * Each assertion pins a rule that a caller relies on. These include which object get builds for an
 * int, where the share authority comes from, and how the helpers treat empty input, duplicates and
 * copies.
 */
package io.github.talretor.sprawlrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.bridge.AuthorityProvider;
import app.bridge.NativeMethodHandler;

import collections.CollectionFunctions;
import collections.ListFunctions;
import collections.MapFunctions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import registry.Registry;
import setup.Configuration;
import sharing.ContextPair;
import storage.ContextStore;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest extends AppTest {
  @Test
  public void getBuildsAConfigurationAContextStoreOrTheOneRegistry() {
    // The int picks what get builds: 2 gives a Configuration carrying that version, 3 gives a
    // ContextStore holding the context, and 0 gives a Registry.
    assertEquals(2, ((Configuration) new NativeMethodHandler(app, 2).get()).version);
    assertSame(app, ((ContextStore) new NativeMethodHandler(app, 3).get()).context);
    Registry registry = (Registry) new NativeMethodHandler(app, 0).get();
    assertSame(app, registry.context);
    // A handler built from a null MainActivity returns the same Registry instance that the 0
    // handler built.
    assertSame(registry, new NativeMethodHandler(app, (MainActivity) null).get());
  }

  @Test
  public void shareAuthorityComesFromTheActivityOrElseTheContext() {
    Activity activity = Robolectric.buildActivity(Activity.class).get();
    String expected = app.getPackageName() + ".flutter.share_provider";
    // The authority is the package name plus .flutter.share_provider, whether ContextPair carries
    // an activity or only the context.
    assertEquals(expected, new AuthorityProvider(1, new ContextPair(app, activity)).invoke());
    assertEquals(expected, new AuthorityProvider(1, new ContextPair(app, null)).invoke());
  }

  @Test
  public void collectionHelpersKeepTheirStatedRules() {
    ArrayList<Object> list = new ArrayList<>(List.of("a", 'b', 3));
    assertEquals("a", CollectionFunctions.first(list));
    // first on an empty list throws NoSuchElementException instead of returning null.
    assertThrows(NoSuchElementException.class, () -> CollectionFunctions.first(new ArrayList()));

    // The arguments are separator, prefix, postfix, transform and an int of flag bits; with 0 the
    // prefix and postfix wrap the joined elements, and an empty list gives just the two.
    assertEquals("<a, b, 3>", CollectionFunctions.joinToString(list, ", ", "<", ">", null, 0));
    // With 2 | 4 both prefix and postfix are left out, giving a|b|3.
    assertEquals("a|b|3", CollectionFunctions.joinToString(list, "|", "<", ">", null, 2 | 4));
    assertEquals("[]", CollectionFunctions.joinToString(List.of(), ", ", "[", "]", null, 0));
    assertEquals("A-B-3", CollectionFunctions.joinToString(list, "-", "", "", x -> x.toString().toUpperCase(), 0));
    // With 32 the transform is not applied, so each element's own string appears.
    assertEquals("a-b-3", CollectionFunctions.joinToString(list, "-", "", "", x -> "never", 32));

    // toList copies: adding to the source afterwards leaves the copy with three elements.
    List copy = CollectionFunctions.toList(list);
    list.add("later");
    assertEquals(List.of("a", 'b', 3), copy);
    assertEquals(List.of("x"), CollectionFunctions.toList(Set.of("x")));
    assertTrue(CollectionFunctions.toList(List.of()).isEmpty());

    // toSet drops the repeated b and keeps first-seen order, b then a.
    assertEquals(List.of("b", "a"), new ArrayList<>(CollectionFunctions.toSet(ListFunctions.listOf("b", "a", "b"))));

    // mapOf keeps a duplicate key at its first position but with the last value, so k stays first
    // and maps to 3.
    Map map = MapFunctions.mapOf(new Pair("k", 1), new Pair("j", 2), new Pair("k", 3));
    assertEquals(new ArrayList<>(List.of("k", "j")), new ArrayList<>(map.keySet()));
    assertEquals(3, map.get("k"));
    assertTrue(map instanceof LinkedHashMap);
    // mapCapacity gives 17 for 12 and 3 for 2, and gives Integer.MAX_VALUE for 1 << 30.
    assertEquals(17, MapFunctions.mapCapacity(12));
    assertEquals(3, MapFunctions.mapCapacity(2));
    assertEquals(Integer.MAX_VALUE, MapFunctions.mapCapacity(1 << 30));
  }
}
