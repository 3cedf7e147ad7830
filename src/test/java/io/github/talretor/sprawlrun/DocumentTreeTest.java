/*
 * Checks the document-tree flow behind the musicFolder and backup channels, with
 * TestDocumentsProvider acting as the documents app. Each pick call makes MainActivity start
 * OPEN_DOCUMENT_TREE for a result. The pick helper plays the system picker by answering that
 * request. The activity then persists a read or read-write grant, names the folder from the
 * provider's display name and answers Dart. The tests inspect the persisted grants, the provider's
 * files and the backup SharedPreferences to see what was kept, listed, written or released.
 */
package io.github.talretor.sprawlrun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.net.Uri;

import app.bridge.DocumentAccess;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import io.flutter.embedding.engine.dart.DartMessenger.Reply;

/**
 * The BundleQuery shadow turns child-document queries that carry selection arguments into Bundle
 * queries before they reach the provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDocumentsProvider.BundleQuery.class)
public class DocumentTreeTest extends AppTest {
  /**
   * Set by each test before pick or openDocumentTree is used, since both work through this
   * activity's shadow.
   */
  private MainActivity activity;

  /** Plays the picker: answers the open OPEN_DOCUMENT_TREE request with tree, or cancels it. */
  private ShadowActivity.IntentForResult pick(Uri tree) {
    // Consumes the next activity started for a result, so each call answers one picker request, in
    // the order they were started.
    ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals("android.intent.action.OPEN_DOCUMENT_TREE", picker.intent.getAction());
    // The data Intent is sent even when cancelling; it then carries a null Uri.
    shadowOf(activity).receiveResult(picker.intent,
        tree != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().setData(tree));
    return picker;
  }

  /**
   * Looks up the persisted grant whose Uri equals tree; null means the grant was never taken or
   * has been released.
   */
  private UriPermission grant(Uri tree) {
    for (UriPermission permission : app.getContentResolver().getPersistedUriPermissions()) {
      if (permission.getUri().equals(tree)) {
        return permission;
      }
    }
    return null;
  }

  private static Map<String, Object> export(String name) {
    // folder, mode and data are echoed into the backup record and the written file; name becomes
    // the document's display name, and unwritable.json makes the provider refuse to open it.
    return Map.of("name", name, "folder", "Music/backups", "mode", 2, "data", new byte[] {1, 2, 3});
  }

  @Test
  public void musicFolderIsPickedNamedAndListed() throws Exception {
    activity = launch().get();
    TestDocumentsProvider documents = TestDocumentsProvider.install();
    // The expected track list keeps one.MP3, with its upper-case extension, and two.flac, and
    // drops notes.txt.
    documents.add("music", "one.MP3");
    documents.add("music", "notes.txt");
    documents.add("music", "two.flac");

    Reply picked = send("musicFolder", "pick", null);
    // Masking the picker's flags with 65 and expecting 65 requires every bit of 65 to be set,
    // whatever other flags are present.
    assertEquals(65, pick(TestDocumentsProvider.tree("music")).intent.getFlags() & 65);
    // The reply is the tree's display name from queryDocument, which maps the id music to Music.
    assertEquals("Music", picked.value);
    assertTrue(grant(TestDocumentsProvider.tree("music")).isReadPermission());
    assertEquals("Music", send("musicFolder", "folder", null).value);

    // Each track is a map of display name and a document Uri built under the picked tree Uri from
    // the child id, such as music/one.MP3.
    Reply tracks = await(send("musicFolder", "tracks", null));
    Uri tree = TestDocumentsProvider.tree("music");
    assertEquals(List.of(
        Map.of("name", "one.MP3", "uri", android.provider.DocumentsContract.buildDocumentUriUsingTree(tree, "music/one.MP3").toString()),
        Map.of("name", "two.flac", "uri", android.provider.DocumentsContract.buildDocumentUriUsingTree(tree, "music/two.flac").toString())),
        tracks.value);
  }

  @Test
  public void backupExportsIntoThePickedFolderAndRecordsIt() throws Exception {
    activity = launch().get();
    TestDocumentsProvider documents = TestDocumentsProvider.install();
    // Before any backup folder is picked, export fails with the noFolder error code.
    assertEquals("noFolder", send("backup", "export", export("run.json")).errorCode);

    Reply picked = send("backup", "pickFolder", null);
    // The backup asks for 67, every bit of 65 plus 2, and the grant checked below is a write
    // grant.
    assertEquals(67, pick(TestDocumentsProvider.tree("music")).intent.getFlags() & 67);
    assertEquals("Music", picked.value);
    assertTrue(grant(TestDocumentsProvider.tree("music")).isWritePermission());

    Reply exported = await(send("backup", "export", export("run.json")));
    assertTrue(exported.answered);
    assertNull(exported.errorCode);
    // The provider keys documents as tree/name, so the export landed as music/run.json under the
    // picked tree.
    assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(documents.files.get("music/run.json").toPath()));
    // The record holds the tree Uri, the folder and mode passed in, and a positive time of the
    // export.
    SharedPreferences record = app.getSharedPreferences("backup", 0);
    assertEquals(TestDocumentsProvider.tree("music").toString(), record.getString("tree", null));
    assertEquals("Music/backups", record.getString("folder", null));
    assertEquals(2, record.getInt("mode", 0));
    assertTrue(record.getLong("time", 0) > 0);
  }

  @Test
  public void cancelledPendingAndUnpersistablePicksAnswerAtOnce() {
    activity = launch().get();
    TestDocumentsProvider.install();
    Reply first = send("musicFolder", "pick", null);
    // While the music pick is still open, a pick from the backup channel is answered at once with
    // null instead of being queued.
    Reply second = send("backup", "pickFolder", null);
    assertTrue(second.answered);
    assertNull(second.value);
    // Cancelling the picker answers the first pick with null.
    pick(null);
    assertTrue(first.answered);
    assertNull(first.value);

    // openDocumentTree is called directly with a DocumentAccess whose grantAccess throws
    // SecurityException; once the picker returns a tree, the activity answers notPersistable.
    Reply refused = new Reply();
    activity.openDocumentTree(new DocumentAccess() {
      public String getDisplayName(Uri uri) { return null; }
      public int getLimit() { return 65; }
      public void grantAccess(Uri uri) { throw new SecurityException("no persistable grant"); }
    }, refused);
    pick(TestDocumentsProvider.tree("music"));
    assertEquals("notPersistable", refused.errorCode);
  }

  @Test
  public void aNewTreeReleasesThePreviousGrantUnlessTheOtherFolderUsesIt() {
    activity = launch().get();
    TestDocumentsProvider.install();
    send("musicFolder", "pick", null);
    pick(TestDocumentsProvider.tree("music"));
    send("musicFolder", "pick", null);
    // Picking a new music tree releases the grant on the old one, since the backup does not use
    // it.
    pick(TestDocumentsProvider.tree("other"));
    assertNull(grant(TestDocumentsProvider.tree("music")));

    send("backup", "pickFolder", null);
    pick(TestDocumentsProvider.tree("other"));
    send("backup", "pickFolder", null);
    pick(TestDocumentsProvider.tree("music"));
    // The music folder still reads "other", so the backup keeps that grant; and the other way round.
    assertTrue(grant(TestDocumentsProvider.tree("other")).isReadPermission());
    send("musicFolder", "pick", null);
    pick(TestDocumentsProvider.tree("music"));
    // The backup holds other, so the music folder's move back to music leaves its write grant in
    // place.
    assertTrue(grant(TestDocumentsProvider.tree("other")).isWritePermission());
  }

  @Test
  public void aFailedWriteDeletesThePartialDocumentAndAnswersAnError() throws Exception {
    activity = launch().get();
    TestDocumentsProvider documents = TestDocumentsProvider.install();
    send("backup", "pickFolder", null);
    pick(TestDocumentsProvider.tree("music"));
    // unwritable.json makes openDocument throw, so the document is created but cannot be written.
    Reply failed = await(send("backup", "export", export("unwritable.json")));
    assertEquals("exportFailed", failed.errorCode);
    // The partly made document is deleted, and no time is recorded because the export did not
    // finish.
    assertFalse(documents.files.containsKey("music/unwritable.json"));
    assertFalse(app.getSharedPreferences("backup", 0).contains("time"));
  }
}
