/*
 * Keeps one backup folder tree. The picker grants it with read, write and persistable flags;
 * grantAccess persists that grant and saves the Uri. Exports read the tree back with getTreeUri
 * and note their details with recordExport. Display names come from the MusicFolderStore, whose
 * folder is checked so that a grant both stores use is not released here. Exports run one at a
 * time on the single-thread executor.
 */
package backup;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.bridge.DocumentAccess;
import app.bridge.MusicFolderStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backup folder: a persisted read and write grant for one chosen tree, saved under "tree" in
 * the "backup" preferences with a record of the last export.
 */
public final class BackupFolderStore implements DocumentAccess {
  private static final int READ_WRITE =
      Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

  public final Context context;
  public final MusicFolderStore musicFolderStore;
  public final Handler handler = new Handler(Looper.getMainLooper());
  public final ExecutorService executor = Executors.newSingleThreadExecutor();

  public BackupFolderStore(Context context, MusicFolderStore musicFolderStore) {
    this.context = context;
    this.musicFolderStore = musicFolderStore;
  }

  @Override
  public String getDisplayName(Uri uri) {
    return musicFolderStore.getDisplayName(uri);
  }

  @Override
  public int getLimit() {
    // These are the flags a picked tree must be granted with; the persistable flag lets the grant
    // be kept across restarts.
    return READ_WRITE | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION;
  }

  @Override
  public void grantAccess(Uri uri) {
    ContentResolver contentResolver = context.getContentResolver();
    // This throws before anything is saved if the grant can't be persisted.
    contentResolver.takePersistableUriPermission(uri, READ_WRITE);
    Uri previous = getTreeUri();
    // apply writes to disk asynchronously, but getTreeUri sees the new value at once.
    preferences().edit().putString("tree", uri.toString()).apply();
    // A different previous tree is released unless it is still the music folder.
    if (previous != null && !previous.equals(uri) && !previous.equals(musicFolderStore.getFolderUri())) {
      // A failed release is ignored, leaving the new tree saved.
      try {
        contentResolver.releasePersistableUriPermission(previous, READ_WRITE);
      } catch (SecurityException ex) {}
    }
  }

  public Uri getTreeUri() {
    String tree = preferences().getString("tree", null);
    return tree != null ? Uri.parse(tree) : null;
  }

  public void recordExport(Uri treeUri, String folderPath, int mode) {
    // This also rewrites tree, so the saved tree follows the one the export actually used.
    preferences().edit()
        .putString("tree", treeUri.toString())
        .putString("folder", folderPath)
        .putInt("mode", mode)
        .putLong("time", System.currentTimeMillis())
        .apply();
  }

  private SharedPreferences preferences() {
    return context.getSharedPreferences("backup", Context.MODE_PRIVATE);
  }
}
