// Stand-in for FirebaseUI Storage (not the real library): a Glide 3 model loader that streams
// a StorageReference's file from the local storage folder (system property
// "ragnarokquery.storage", default "stubs/storage"). A missing file fails with
// FileNotFoundException, which Glide reports as a load error.
package com.firebase.ui.storage.images;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FirebaseImageLoader implements StreamModelLoader<StorageReference> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(final StorageReference model, int width, int height) {
        return new DataFetcher<InputStream>() {
            private InputStream mStream;

            @Override
            public InputStream loadData(Priority priority) throws Exception {
                String folder = System.getProperty("ragnarokquery.storage", "stubs/storage");
                // FileInputStream throws FileNotFoundException for a missing file.
                mStream = new FileInputStream(new File(folder, model.getPath().substring(1)));
                return mStream;
            }

            @Override
            public void cleanup() {
                if (mStream != null) {
                    try {
                        mStream.close();
                    } catch (IOException ignored) {
                        // Nothing left to release.
                    }
                    mStream = null;
                }
            }

            @Override
            public String getId() {
                return model.getPath();
            }

            @Override
            public void cancel() {
            }
        };
    }
}
