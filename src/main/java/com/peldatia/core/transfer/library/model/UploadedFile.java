package com.peldatia.core.transfer.library.model;

/**
 * The file stored on the upload server: its id and the url it is served from.
 */
public class UploadedFile {
    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return UploadedFile.class.getSimpleName() + "{id=" + id + ", url=" + url + "}";
    }
}
