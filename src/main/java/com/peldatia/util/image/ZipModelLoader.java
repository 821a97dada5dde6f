/*
 * Glide stream loader for images stored as entries inside a zip archive. The factory builds a
 * loader, and the loader makes a new ZipEntryFetcher for each request. The fetcher opens the
 * archive on its first loadData call and returns the entry's stream; cleanup closes both the
 * stream and the archive. The cache id combines the archive path and the entry name.
 */
package com.peldatia.util.image;

import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.peldatia.util.IoUtil;

public class ZipModelLoader implements StreamModelLoader<ZipModelLoader.ZipEntryModel> {

    @Override
    public DataFetcher getResourceFetcher(ZipEntryModel model, int width, int height) {
        // Width and height are ignored, because the entry is always read whole.
        return createFetcher(model, width, height);
    }

    public DataFetcher<InputStream> createFetcher(ZipEntryModel model, int width, int height) {
        return new ZipEntryFetcher(model);
    }

    private static class ZipEntryFetcher implements DataFetcher {
        private final ZipEntryModel model;
        private InputStream inputStream;
        private ZipFile zipFile;

        private ZipEntryFetcher(ZipEntryModel model) {
            this.model = model;
        }

        @Override
        public Object loadData(Priority priority) throws Exception {
            return loadStream(priority);
        }

        // opens the zip lazily and reuses the entry stream on later calls
        public InputStream loadStream(Priority priority) throws Exception {
            if (inputStream == null) {
                // The archive stays open while the stream is in use, because the entry stream
                // reads from it. cleanup closes both.
                zipFile = new ZipFile(model.zipPath);
                // getEntry returns null when the archive has no such name, and getInputStream then
                // throws. In that case the archive is closed only by cleanup.
                ZipEntry zipEntry = zipFile.getEntry(model.name);
                inputStream = zipFile.getInputStream(zipEntry);
            }
            return inputStream;
        }

        @Override
        public void cleanup() {
            // The entry stream is closed before the archive it reads from.
            IoUtil.close(inputStream);
            IoUtil.close(zipFile);
        }

        @Override
        public void cancel() {
        }

        @Override
        public String getId() {
            return "zip://" + model.zipPath + "@" + model.name;
        }
    }

    /**
     * Both fields must be set before loading, because the fetcher opens zipPath and looks up name.
     */
    public static class ZipEntryModel {
        public String zipPath;
        public String name;

        @Override
        public String toString() {
            return super.toString();
        }
    }
    /**
     * Registered in BandPixGlideModule. Each call to build returns a new loader.
     */
    public static class ZipModelLoaderFactory implements ModelLoaderFactory<ZipEntryModel, InputStream> {
        @Override
        public ModelLoader<ZipEntryModel, InputStream> build(Context context, com.bumptech.glide.load.model.GenericLoaderFactory factories) {
            return new ZipModelLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
