/*
 * Keeps one music folder the user picked. It is a document tree Uri stored under the "tree" key of
 * the "music_folder" preferences. grantAccess first takes the read grant, then saves the new tree,
 * and then releases the read grant on the previously saved tree unless write access is also held
 * on that tree. getFolderUri returns the saved tree only while a matching persisted read grant
 * still exists, so a revoked grant reads as no folder. getDisplayName queries the tree root's
 * display name and returns null on any exception.
 */
package app.bridge;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

public final class MusicFolderStore implements DocumentAccess {
    /**
     * Lowercase extensions without a leading dot.
     */
    public static final Set AUDIO_EXTENSIONS;
    public final Context context;
    /**
     * Read plus persistable-grant flags, returned by getLimit.
     */
    public final int limit = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    static {
        AUDIO_EXTENSIONS = SetsKt.setOf(new String[] { "mp3", "m4a", "aac", "ogg", "oga", "opus", "flac", "wav", "mka", "weba" });
    }

    public MusicFolderStore(final Context context) {
        this.context = context;
    }

    @Override
    public final String getDisplayName(final Uri uri) {
        final Cursor cursor;
        try {
            final ContentResolver contentResolver = this.context.getContentResolver();
            // The tree Uri is turned into its root document Uri, because the display name is
            // queried from a document, not from the tree.
            final Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
            cursor = contentResolver.query(documentUri, new String[] { "_display_name" }, null, null, null);
            if (cursor == null) {
                return null;
            }
        }
        catch (final Exception ex) {
            return null;
        }
        final String name;
        try {
            // A cursor with no rows yields a null name.
            name = cursor.moveToFirst() ? cursor.getString(0) : null;
        }
        catch (final Throwable t) {
            // An exception while reading closes the cursor and returns null. An Error is rethrown
            // after the close.
            try {
                // closes the cursor, keeping any close failure as suppressed
                CloseableKt.closeFinally(cursor, t);
                throw t;
            }
            catch (final Exception ex) {
                return null;
            }
        }
        try {
            cursor.close();
            return name;
        }
        catch (final Exception ex) {
            return null;
        }
    }

    @Override
    public final int getLimit() {
        return this.limit;
    }

    public final Uri getFolderUri() {
        // The preference key holds the Uri string written by grantAccess.
        final SharedPreferences sharedPreferences = context.getSharedPreferences("music_folder", Context.MODE_PRIVATE);
        Uri tree = null;
        final String saved = sharedPreferences.getString("tree", null);
        if (saved != null) {
            tree = Uri.parse(saved);
        }
        if (tree == null) {
            return null;
        }
        final List<UriPermission> persistedUriPermissions = context.getContentResolver().getPersistedUriPermissions();
        // With no persisted grants, even a saved tree is treated as no folder.
        if (persistedUriPermissions.isEmpty()) {
            return null;
        }
        for (final UriPermission uriPermission : persistedUriPermissions) {
            // A grant counts only if its Uri equals the saved tree exactly and includes read
            // access. A write-only grant is not enough.
            if (Intrinsics.areEqual(uriPermission.getUri(), tree) && uriPermission.isReadPermission()) {
                return tree;
            }
        }
        return null;
    }

    @Override
    public final void grantAccess(final Uri uri) {
        // Only read access is persisted. This throws if the Uri carries no persistable grant,
        // before anything is saved.
        context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The previous tree is read before it is overwritten, so that its grant can be released
        // afterwards.
        final String saved = context.getSharedPreferences("music_folder", Context.MODE_PRIVATE).getString("tree", null);
        SharedPreferences sharedPreferences = null;
        Uri previous;
        if (saved != null) {
            previous = Uri.parse(saved);
        }
        else {
            previous = null;
        }
        sharedPreferences = context.getSharedPreferences("music_folder", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("tree", uri.toString()).apply();
        // Picking the same tree again keeps its grant. For example, moving from folder A to folder
        // B saves B and then releases A's read grant.
        if (previous != null && !previous.equals(uri)) {
            this.releaseUnusedPermission(previous);
        }
    }

    // Releases the read grant unless the same tree is still held with write access.
    public final void releaseUnusedPermission(final Uri uri) {
        // Grants are looked up again here, because the release depends on whether write access is
        // still held on the same tree.
        final List<UriPermission> persistedUriPermissions = context.getContentResolver().getPersistedUriPermissions();
        boolean writable = false;
        // If the loop ends without a match, the labeled break skips the assignment and writable
        // stays false. A match breaks only the while loop, which sets writable to true.
        search: {
            if (!persistedUriPermissions.isEmpty()) {
                final Iterator<UriPermission> iterator = persistedUriPermissions.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break search;
                    }
                    final UriPermission uriPermission = iterator.next();
                    if (Intrinsics.areEqual(uriPermission.getUri(), uri) && uriPermission.isWritePermission()) {
                        break;
                    }
                }
                writable = true;
            }
        }
        if (!writable) {
            try {
                // A SecurityException is ignored, for example when no matching grant is held.
                context.getContentResolver().releasePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            catch (final SecurityException ex) {}
        }
    }
}
