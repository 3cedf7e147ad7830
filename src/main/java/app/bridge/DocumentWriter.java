/*
 * Writes a byte array as a new JSON document inside a document tree the user picked, then reports
 * the outcome through the holder's handler. On success it records the export in the
 * BackupFolderStore and posts ResultCallback mode 0, which answers null. On any failure, including
 * a document that cannot be created or opened, it posts an ErrorResult with the exception. A
 * document that was created but not fully written is deleted before the error is posted.
 */
package app.bridge;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.provider.DocumentsContract;

import io.flutter.plugin.common.MethodChannel;
import backup.BackupFolderStore;
import tasks.ErrorResult;

import java.io.IOException;
import java.io.OutputStream;

import kotlin.io.CloseableKt;

public final class DocumentWriter implements Runnable {
    public final int mode;
    public final BackupFolderStore holder;
    public final Uri treeUri;
    public final String displayName;
    public final String folderPath;
    public final byte[] data;
    public final MethodChannel.Result callback;

    public DocumentWriter(BackupFolderStore holder, Uri treeUri, String displayName, String folderPath, int mode, byte[] data, MethodChannel.Result callback) {
        this.holder = holder;
        this.treeUri = treeUri;
        this.displayName = displayName;
        this.folderPath = folderPath;
        this.mode = mode;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final Handler handler = this.holder.handler;
        final Context context = this.holder.context;
        try {
            final ContentResolver contentResolver = context.getContentResolver();
            // The tree Uri names the whole grant, not a document. The root document's Uri is built
            // from the tree document id so that createDocument gets a parent directory.
            final Uri parentUri = DocumentsContract.buildDocumentUriUsingTree(this.treeUri, DocumentsContract.getTreeDocumentId(this.treeUri));
            final Uri document = DocumentsContract.createDocument(contentResolver, parentUri, "application/json", this.displayName);
            if (document == null) {
                throw new IOException("could not create ".concat(this.displayName));
            }
            try {
                final OutputStream stream = context.getContentResolver().openOutputStream(document, "w");
                if (stream == null) {
                    throw new IOException("could not open ".concat(this.displayName));
                }
                try {
                    stream.write(this.data);
                } catch (final Throwable t) {
                    // closes the stream, keeping any close failure as suppressed
                    CloseableKt.closeFinally(stream, t);
                    throw t;
                }
                // The close happens inside the catch below, so a failure while flushing on close
                // also deletes the document.
                stream.close();
            } catch (final Exception e) {
                // the partially written document is removed before the failure is reported
                DocumentsContract.deleteDocument(context.getContentResolver(), document);
                throw e;
            }
            // The export is recorded only after the stream is closed, so a failed write is never
            // recorded as done.
            this.holder.recordExport(this.treeUri, this.folderPath, this.mode);
            handler.post(new ResultCallback(this.callback, 0));
        } catch (final Exception e) {
            handler.post(new ErrorResult(1, this.callback, e));
        }
    }
}
