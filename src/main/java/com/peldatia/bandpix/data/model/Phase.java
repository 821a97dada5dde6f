/*
 * Lists the server environments, each fixing a core API base URL and an open API base URL. The
 * getters return the stored URL only after passing it through AppConfig.server.
 */
package com.peldatia.bandpix.data.model;

import com.peldatia.bandpix.AppConfig;

public enum Phase {
    DEV("https://dev-core-api.vendor.example", "https://stg-openapi.social.example"),
    STAGE("https://stg-core-api.vendor.example", "https://stg-openapi.social.example"),
    RELEASE("https://core-api.vendor.example", "https://openapi.social.example");

    private final String mApiBaseUrl;
    private final String mBandOpenApiBaseUrl;

    Phase(String apiBaseUrl, String BandOpenApiBaseUrl) {
        mApiBaseUrl = apiBaseUrl;
        mBandOpenApiBaseUrl = BandOpenApiBaseUrl;
    }

    /**
     * Constants shared by every phase, not tied to any one environment.
     */
    public static final String NELO_PROJECT_NAME = "band_pic_android";
    public static final String SERVICE_CODE = "bandpix";

    public String getApiBaseUrl() {
        return AppConfig.server(mApiBaseUrl);
    }

    public String getBandOpenApiBaseUrl() {
        return AppConfig.server(mBandOpenApiBaseUrl);
    }

}
