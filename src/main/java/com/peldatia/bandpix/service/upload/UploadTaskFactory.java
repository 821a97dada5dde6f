/*
 * Picks the upload task by media type. Images and GIFs go to UploadTask with the single path, and
 * videos go to VideoUploadTask with a one-element path array. Any other type throws
 * IllegalArgumentException carrying the media's text.
 */
package com.peldatia.bandpix.service.upload;

import com.peldatia.bandpix.data.model.Media;

import java.util.List;

public class UploadTaskFactory {
    public static NotificationTask<List<String>> createUploadTask(String bandKey, String albumKey, Media media) {
        switch (media.getType()) {
            case IMAGE:
            case GIF:
                return UploadTask.createTask(bandKey, albumKey, media.getPath());
            case VIDEO:
                return VideoUploadTask.createTask(bandKey, albumKey, new String[]{media.getPath()});
            default:
                throw new IllegalArgumentException(media.toString());
        }
    }
}
