/*
 * Holds one album's name and its latest photos, and turns those photos into a plain list of URLs.
 */
package com.peldatia.bandpix.features.bandlist.model;

import com.peldatia.bandpix.data.model.BaseObj;

import java.util.ArrayList;
import java.util.List;

public class AlbumInfo extends BaseObj {

    private String photo_album_key;
    private String name;
    private List<PhotoInfo> latest_photos;

    public AlbumInfo(String name, List<PhotoInfo> latest_photos) {
        this.name = name;
        this.latest_photos = latest_photos;
    }

    public String getAlbumKey() {
        return photo_album_key;
    }

    public String getAlbumName() {
        return name;
    }

    /**
     * Builds a new list on each call, with one URL per PhotoInfo in the same order; it throws if
     * latest_photos is null.
     */
    public List<String> getPhotos() {
        List<String> photos = new ArrayList<>();
        for (PhotoInfo photoInfo : latest_photos) {
            photos.add(photoInfo.getUrl());
        }
        return photos;
    }
}
