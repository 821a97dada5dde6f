/*
 * Builds a Retrofit client for the application version check. It sets no OkHttpClient, so Retrofit
 * uses a default one without HttpResponseInterceptor. Its Gson has no ItemTypeAdapterFactory, so
 * ApplicationVersionInfo is parsed from the raw response.
 */
package com.peldatia.bandpix.data.remote;

import io.reactivex.Observable;

import com.peldatia.bandpix.AppConfig;
import com.peldatia.bandpix.data.model.ApplicationVersionInfo;
import com.google.gson.GsonBuilder;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.Retrofit;

public interface BandPixService {
    class Creator {
        public static BandPixService newBandPixService() {
            com.google.gson.Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    .create();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(AppConfig.phase.getApiBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            return retrofit.create(BandPixService.class);
        }
    }

    /**
     * Relative path, resolved under the path of the phase's API base URL; all four values are sent
     * as query parameters.
     */
    @GET("appversion")
    Observable<ApplicationVersionInfo> getApplicationVersionInfo(
            @Query("serviceCode") String serviceCode,
            @Query("osType") String osType,
            @Query("apiVersion") String apiVersion,
            @Query("version") String version
    );
}
