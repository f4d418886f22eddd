// Stand-in for Firebase Storage (not the real library): a path in the storage bucket, e.g.
// "/monsters/x.png" (the root is "/"). See FirebaseStorage for where the files live.
package com.google.firebase.storage;

public class StorageReference {
    // Segments joined by '/', without leading or trailing '/'; "" for the root.
    private final String mPath;

    StorageReference(String path) {
        mPath = path;
    }

    /** A reference below this one; path may hold several '/'-separated segments. */
    public StorageReference child(String path) {
        StringBuilder sb = new StringBuilder(mPath);
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append('/');
                }
                sb.append(segment);
            }
        }
        return new StorageReference(sb.toString());
    }

    /** The full path with a leading '/', e.g. "/monsters/x.png". */
    public String getPath() {
        return "/" + mPath;
    }

    @Override
    public String toString() {
        return "gs://stub" + getPath();
    }
}
