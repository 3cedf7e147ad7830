/*
 * A DocumentsProvider backed by a temporary directory, installed under Robolectric by install and
 * addressed through the tree Uris that tree builds. Document ids are plain strings: a tree id such
 * as music, and child ids of the form tree/name kept in files. Each id maps to a real file whose
 * name replaces slashes with underscores. createDocument, isChildDocument and queryChildDocuments
 * all rest on that tree/name shape. openDocument refuses any id ending in /unwritable.json, so a
 * write can be made to fail.
 */
package io.github.talretor.sprawlrun;

import android.content.ContentResolver;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** The tests' documents provider: trees "music" and "other", each with files of their own. */
public final class TestDocumentsProvider extends DocumentsProvider {
  /**
   * tree builds its Uris from this authority, so it must match the one install registers.
   */
  static final String AUTHORITY = "io.github.talretor.sprawlrun.test.documents";

  /** Document id ("tree/name") to file; a tree's own id has no slash. */
  final Map<String, File> files = new TreeMap<>();
  /**
   * Temporary directory created in onCreate; every document's file lives directly inside it.
   */
  File folder;

  static TestDocumentsProvider install() {
    ProviderInfo info = new ProviderInfo();
    info.authority = AUTHORITY;
    info.exported = true;
    // The provider is exported and grants Uri permissions, so a picked tree can be granted and
    // persisted; any other access needs MANAGE_DOCUMENTS.
    info.grantUriPermissions = true;
    info.readPermission = "android.permission.MANAGE_DOCUMENTS";
    info.writePermission = "android.permission.MANAGE_DOCUMENTS";
    // create(info) runs onCreate, so the returned provider already has its folder.
    return Robolectric.buildContentProvider(TestDocumentsProvider.class).create(info).get();
  }

  static Uri tree(String id) {
    return DocumentsContract.buildTreeDocumentUri(AUTHORITY, id);
  }

  @Override
  public boolean onCreate() {
    try {
      folder = Files.createTempDirectory("documents").toFile();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return true;
  }

  void add(String tree, String name) throws IOException {
    // Only records the id and its File; nothing is written to disk here.
    createDocument(tree, "application/octet-stream", name);
  }

  @Override
  public String createDocument(String parentDocumentId, String mimeType, String displayName) {
    // one.MP3 under music gets id music/one.MP3 and the file music_one.MP3 in folder; adding the
    // same name again replaces the entry.
    String id = parentDocumentId + "/" + displayName;
    files.put(id, new File(folder, id.replace('/', '_')));
    return id;
  }

  @Override
  public void deleteDocument(String documentId) {
    files.remove(documentId).delete();
  }

  @Override
  public boolean isChildDocument(String parentDocumentId, String documentId) {
    // The trailing slash keeps music from claiming an id such as musicbox/x as its child.
    return documentId.startsWith(parentDocumentId + "/");
  }

  @Override
  public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
      throws FileNotFoundException {
    // Any id ending in /unwritable.json fails to open, so an export creates the document but
    // cannot write it.
    if (documentId.endsWith("/unwritable.json")) {
      throw new FileNotFoundException("unwritable");
    }
    // parseMode turns the resolver's mode string, such as r or w, into ParcelFileDescriptor flags.
    return ParcelFileDescriptor.open(files.get(documentId), ParcelFileDescriptor.parseMode(mode));
  }

  @Override
  public Cursor queryDocument(String documentId, String[] projection) {
    MatrixCursor cursor = new MatrixCursor(projection);
    // The row holds a single value, so it fits a one-column projection such as the display name:
    // music shows as Music, and any other id as itself.
    cursor.addRow(new Object[] {documentId.equals("music") ? "Music" : documentId});
    return cursor;
  }

  @Override
  public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
    // The columns are fixed to id and display name whatever projection is asked, and the TreeMap
    // returns the children sorted by id.
    MatrixCursor cursor = new MatrixCursor(new String[] {"document_id", "_display_name"});
    for (String id : files.keySet()) {
      if (isChildDocument(parentDocumentId, id)) {
        // The display name is the id after tree/, so music/one.MP3 gives one.MP3.
        cursor.addRow(new Object[] {id, id.substring(parentDocumentId.length() + 1)});
      }
    }
    return cursor;
  }

  /**
   * On a device, ContentResolver turns a query with selection arguments into one with a Bundle;
   * Robolectric hands it to the provider as it is, which DocumentsProvider refuses. This does the
   * device's turn.
   */
  @Implements(DocumentsProvider.class)
  public static final class BundleQuery {
    /**
     * The provider being queried, to which the rewritten query is passed back.
     */
    @RealObject DocumentsProvider provider;

    @Implementation
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      // createSqlQueryBundle packs selection, its arguments and the sort order into a Bundle for
      // the four-argument query.
      return provider.query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null);
    }
  }

  @Override
  public Cursor queryRoots(String[] projection) {
    // No roots are reported; trees are reached through tree Uris instead.
    return new MatrixCursor(projection);
  }
}
