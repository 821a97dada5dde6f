/*
 * Declares Band open API calls for profile, disconnect, band, album and photo listing, uploads and
 * sticker packs, with the Gson-mapped holders they return. Creator uses the same interceptors,
 * timeouts and envelope-unwrapping Gson as AuthApi but takes its base URL from AppConfig.phase.
 * Every call sends the access token as a query value, and album pages link through Paging.
 */
package com.peldatia.bandpix.data.remote;

import io.reactivex.Completable;
import io.reactivex.Observable;

import com.peldatia.bandpix.AppConfig;
import com.peldatia.bandpix.data.model.BandUserInfo;
import com.peldatia.bandpix.data.model.BaseObj;
import com.peldatia.bandpix.data.model.MyUsingPackResponse;
import com.peldatia.bandpix.features.bandlist.model.AlbumInfo;
import com.peldatia.bandpix.features.bandlist.model.BandInfo;
import com.peldatia.bandpix.features.bandlist.model.PhotoInfo;
import com.google.gson.GsonBuilder;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.Retrofit;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;

public interface BandOpenApi {
    class Creator {
        public static BandOpenApi newBandOpenApi() {

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            // Timeouts are 10 seconds to connect and 20 seconds per read or write. Any non-200
            // status becomes an HttpResponseException from HttpResponseInterceptor.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new HttpResponseInterceptor())
                    .addInterceptor(loggingInterceptor)
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(20L, TimeUnit.SECONDS)
                    .writeTimeout(20L, TimeUnit.SECONDS)
                    .build();

            // ItemTypeAdapterFactory unwraps result_data from any response object that has
            // result_code, so the declared return types describe only the inner payload.
            com.google.gson.Gson gson = new GsonBuilder()
                    .registerTypeAdapterFactory(new ItemTypeAdapterFactory())
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    .create();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(AppConfig.phase.getBandOpenApiBaseUrl())
                    .client(httpClient)
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            return retrofit.create(BandOpenApi.class);
        }
    }

    @POST("/v2/profile")
    Observable<BandUserInfo> getBandUserInfo(
            @Query("access_token") String accessToken
    );

    /**
     * Completable carries no payload: it completes on a 200 response and errors otherwise.
     */
    @POST("/v2/disconnect")
    Completable disconnect(
            @Query("access_token") String accessToken
    );

    @GET("/v2.1/bands")
    Observable<Bands> getMyBandList(
            @Query("access_token") String accessToken
    );

    @GET("/v2/band/albums")
    Observable<Albums> getMyAlbumList(
            @Query("access_token") String accessToken,
            @Query("band_key") String bandKey,
            @Query("latest_photo_count") int latestPhotoCount
    );

    /**
     * Same endpoint as getMyAlbumList plus an after query value. NextParam in the returned Paging
     * holds a field of that name and the band_key to pair with it.
     */
    @GET("/v2/band/albums")
    Observable<Albums> getMyAlbumListAfter(
            @Query("access_token") String accessToken,
            @Query("band_key") String bandKey,
            @Query("latest_photo_count") int latestPhotoCount,
            @Query("after") String after
    );

    /**
     * This path has no leading slash, so Retrofit resolves it under the base URL's own path. The
     * paths that start with a slash replace that path and begin at the host root.
     */
    @GET("v2/band/album/photos")
    Observable<Photos> getPhotoList(
            @Query("access_token") String accessToken,
            @Query("band_key") String bandKey,
            @Query("photo_album_key") String photoAlbumKey
    );

    /**
     * Form-encoded POST: the access token stays in the query string while the band, album and
     * photos values go in the request body.
     */
    @FormUrlEncoded
    @POST("/v2/create_photo")
    Observable<List<String>> createPhoto(
            @Query("access_token") String accessToken,
            @Field("band_key") String bandKey,
            @Field("photo_album_key") String photoAlbumKey,
            @Field("photos") String photos);

    /**
     * Posts to the same endpoint as createPhoto, sending a video field in place of photos.
     */
    @FormUrlEncoded
    @POST("/v2/create_photo")
    Observable<List<String>> createVideo(
            @Query("access_token") String accessToken,
            @Field("band_key") String bandKey,
            @Field("photo_album_key") String photoAlbumKey,
            @Field("video") String video);

    @POST("/v2/sticker/get_using_pack")
    Observable<MyUsingPackResponse> getUsingPack(
            @Query("access_token") String accessToken,
            @Query("country") String countryCode,
            @Query("language") String languageCode);

    /**
     * Field names match the JSON keys directly because the Gson built in Creator sets no naming
     * policy. Gson leaves a field null when its key is absent.
     */
    class Paging extends BaseObj {
        public PreviousParam previous_params;
        public NextParam next_params;
    }

    class PreviousParam extends BaseObj {
        public String band_key;
        public String before;
    }

    class NextParam extends BaseObj {
        public String band_key;
        public String after;
    }

    /**
     * Package-private fields are filled by Gson reflection from the items and paging keys, and
     * they stay null when those keys are absent.
     */
    class Albums extends BaseObj {
        List<AlbumInfo> items;
        Paging paging;

        public List<AlbumInfo> getAlbumInfoList() {
            return items;
        }

        public Paging getPaging() {
            return paging;
        }
    }

    class Bands extends BaseObj {
        List<BandInfo> bands;

        public List<BandInfo> getBandList() {
            return bands;
        }
    }

    class Photos extends BaseObj {
        List<PhotoInfo> items;

        public List<PhotoInfo> getPhotoInfoList() {
            return items;
        }
    }

    /**
     * Built in code through its constructor; Gson would write these field names as keys. Photo
     * follows the same pattern with is_original_size in place of id.
     */
    class Video extends BaseObj {
        int width;
        int height;
        String url;
        String id;

        public Video(int width, int height, String url, String id) {
            this.width = width;
            this.height = height;
            this.url = url;
            this.id = id;
        }
    }

    class Photo extends BaseObj {
        int width;
        int height;
        String url;
        boolean is_original_size;

        public Photo(int width, int height, String url, boolean is_original_size) {
            this.width = width;
            this.height = height;
            this.url = url;
            this.is_original_size = is_original_size;
        }
    }
}
