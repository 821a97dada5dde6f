/*
 * Deletes media files off the main thread and reports each outcome. deleteFiles tries the file at
 * each Media's path and tells MediaSaver about each successful deletion. It publishes a (media,
 * success) pair as progress and returns all the pairs from doInBackground in input order.
 */
package com.peldatia.bandpix.media;

import android.content.Context;
import android.os.AsyncTask;

import androidx.core.util.Pair;

import com.peldatia.bandpix.data.model.Media;
import com.peldatia.util.MediaSaver;
import timber.log.Timber;

import java.io.File;

public class DeleteMediaTask extends AsyncTask<Media,Pair<Media,Boolean>,Pair<Media,Boolean>[]> {

    private final Context mContext;

    public DeleteMediaTask(Context context) {
        mContext = context;
    }

    protected Pair<Media,Boolean>[] deleteFiles(Media... medias) {
        @SuppressWarnings("unchecked")
        Pair<Media,Boolean>[] results = new Pair[medias.length];
        for(int i=0;i<medias.length;i++) {
            Media m = medias[i];
            File f = new File(m.getPath());
            boolean success = false;
            Timber.e("try to delete file =  %s",f.getAbsolutePath());
            try {
                // File.delete returns false for a missing file rather than throwing. The catch
                // handles thrown errors such as a SecurityException.
                success = f.delete();
            } catch (Throwable t) {
                // a failed deletion is reported as false
            }
            // Only files that were actually deleted are taken out of the media store.
            if(success) {
                MediaSaver.notifyMediaDeleted(mContext,f);
            }
            results[i] = new Pair<>(m,success);

            // Each pair is published as soon as that file is done, before the next file is tried.
            publishProgress(results[i]);
        }
        return results;
    }

    @Override
    protected Pair<Media, Boolean>[] doInBackground(Media... medias) {
        return deleteFiles(medias);
    }
}
