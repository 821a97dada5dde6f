/*
 * Holds one photo's URL and a creation value, and exposes only the URL.
 */
package com.peldatia.bandpix.features.bandlist.model;

import com.peldatia.bandpix.data.model.BaseObj;

public class PhotoInfo extends BaseObj {
    private String url;

    private int created_at;

    public String getUrl() {
        return url;
    }
}
