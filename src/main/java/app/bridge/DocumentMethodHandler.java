/*
 * Routes the music, musicFolder and backup channels to one handler type, picking the branch from
 * kind and casting target to the matching store or controller. Playback calls answer at once.
 * Track listing and export run on a store's single background executor and answer later. Picking a
 * folder hands the result to MainActivity, which answers it. A target that doesn't match its kind
 * fails with ClassCastException on the first call.
 */
package app.bridge;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import backup.BackupFolderStore;

import bridge.MusicController;

import collections.MapFunctions;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.github.talretor.sprawlrun.MainActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;

/**
 * Method handler chosen by kind: 5 the music channel (a MusicController), 6 the musicFolder
 * channel (a MusicFolderStore), any other kind (7) the backup channel (a BackupFolderStore).
 */
public final class DocumentMethodHandler implements MethodChannel.MethodCallHandler {
  public final int kind;
  public final Object target;

  public DocumentMethodHandler(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    switch (kind) {
      case 5 -> music((MusicController) target, call, result);
      case 6 -> musicFolder((MusicFolderStore) target, call, result);
      default -> backup((BackupFolderStore) target, call, result);
    }
  }

  private static void music(MusicController controller, MethodCall call, MethodChannel.Result result) {
    switch (call.method) {
      case "play" -> {
        try {
          controller.play((String) call.argument("uri"));
          result.success(null);
        } catch (IOException e) {
          // An IOException from setting the source becomes a playFailed error with its message, so
          // the call is still answered.
          result.error("playFailed", e.getMessage(), null);
        }
      }
      case "stop" -> {
        controller.stop();
        result.success(null);
      }
      default -> result.notImplemented();
    }
  }

  private static void musicFolder(MusicFolderStore store, MethodCall call, MethodChannel.Result result) {
    switch (call.method) {
      case "pick" -> pick(store, result);
      case "folder" -> {
        Uri folder = store.getFolderUri();
        // Answers the picked folder's display name, or null when no folder is picked.
        result.success(folder != null ? store.getDisplayName(folder) : null);
      }
      case "tracks" -> {
        // The Uri is read on the calling thread, before the listing is queued.
        Uri folder = store.getFolderUri();
        // Listed on the store's executor and answered on the main thread.
        store.executor.execute(() -> {
          List<Object> tracks = tracks(store.context, folder);
          // Flutter results are answered on the main thread, so the finished list is posted back
          // through mainHandler.
          store.mainHandler.post(() -> result.success(tracks));
        });
      }
      default -> result.notImplemented();
    }
  }

  private static void backup(BackupFolderStore holder, MethodCall call, MethodChannel.Result result) {
    switch (call.method) {
      case "pickFolder" -> pick(holder, result);
      case "export" -> {
        Uri tree = holder.getTreeUri();
        if (tree == null) {
          result.error("noFolder", "No backup folder is picked", null);
          return;
        }
        // DocumentWriter runs on the single-thread executor, so exports run one after another; it
        // is handed the result along with the tree and the call arguments.
        holder.executor.execute(new DocumentWriter(holder, tree, (String) call.argument("name"),
            (String) call.argument("folder"), (Integer) call.argument("mode"),
            (byte[]) call.argument("data"), result));
      }
      default -> result.notImplemented();
    }
  }

  /** With no live activity no picker can open, so the call answers null as a cancelled one. */
  private static void pick(DocumentAccess access, MethodChannel.Result result) {
    // The activity is held weakly, so a cleared or missing reference counts as no activity.
    WeakReference ref = MainActivity.activityRef;
    MainActivity activity = ref != null ? (MainActivity) ref.get() : null;
    if (activity == null) {
      result.success(null);
    } else {
      activity.openDocumentTree(access, result);
    }
  }

  /** The name and document Uri of each file in the tree whose extension is an audio one. */
  private static List<Object> tracks(Context context, Uri tree) {
    List<Object> tracks = new ArrayList<>();
    if (tree == null) {
      return tracks;
    }
    // Lists only the direct children of the tree's root document; subfolders are not entered.
    Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(
        tree, DocumentsContract.getTreeDocumentId(tree));
    try (Cursor cursor = context.getContentResolver().query(
        children, new String[] { "document_id", "_display_name" }, null, null, null)) {
      // A null cursor from the resolver ends the loop and leaves an empty list.
      while (cursor != null && cursor.moveToNext()) {
        String name = cursor.getString(1);
        int dot = name.lastIndexOf('.');
        // The extension is the text after the last dot, lowercased with Locale.ROOT so the match
        // doesn't depend on the device locale. "Run.MP3" gives "mp3" and "a.b.flac" gives "flac";
        // a name with no dot is skipped.
        if (dot >= 0 && MusicFolderStore.AUDIO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT))) {
          // Each uri is the child's document id turned back into a tree-based document Uri, which
          // the tree's grant covers.
          tracks.add(MapFunctions.mapOf(new Pair("name", name), new Pair("uri",
              DocumentsContract.buildDocumentUriUsingTree(tree, cursor.getString(0)).toString())));
        }
      }
    }
    return tracks;
  }
}
