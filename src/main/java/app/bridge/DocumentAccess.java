/*
 * Abstracts reading a document tree's display name, exposing a flag value and persisting access to
 * a tree.
 */
package app.bridge;

import android.net.Uri;

public interface DocumentAccess {
    String getDisplayName(Uri uri);

    int getLimit();

    void grantAccess(Uri uri);
}
