package com.peldatia.bandpix.data.remote;

import b.a.b_2;
import b.a.h_2;

import com.peldatia.bandpix.AppConfig;
import com.peldatia.bandpix.data.model.BandUserInfo;
import com.peldatia.bandpix.data.model.BaseObj;
import com.peldatia.bandpix.data.model.MyUsingPackResponse;
import com.peldatia.bandpix.features.bandlist.model.AlbumInfo;
import com.peldatia.bandpix.features.bandlist.model.BandInfo;
import com.peldatia.bandpix.features.bandlist.model.PhotoInfo;
import com.google.a.g;

import d.a.a.h;
import d.c.c_2;
import d.c.e_2;
import d.c.f;
import d.c.o;
import d.c.t;
import d.s;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.a.a_2;
import okhttp3.x;

public interface BandOpenApi {
    class Creator {
        /**
         * HttpResponseInterceptor is added ahead of the logging interceptor, so a non-200 reply
         * throws HttpResponseException before any body is parsed. A 200 body whose result_code is
         * not 1 throws WrongResultException from ItemTypeAdapterFactory.
         */
        public static BandOpenApi newBandOpenApi() {

            a_2 loggingInterceptor = new a_2();
            loggingInterceptor.a(a_2.a_3.NONE);

            x httpClient = new x.a_2()
                    .a(new HttpResponseInterceptor())
                    .a(loggingInterceptor)
                    .d(10L, TimeUnit.SECONDS)
                    .e(20L, TimeUnit.SECONDS)
                    .f(20L, TimeUnit.SECONDS)
                    .aeD();

            // In this pattern 'T' and 'Z' are quoted literals, so it carries milliseconds but no
            // parsed zone offset.
            com.google.a.f gson = new g()
                    .a(new ItemTypeAdapterFactory())
                    .eH("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    .Yc();

            s retrofit = new s.a_2()
                    .gQ(AppConfig.phase.getBandOpenApiBaseUrl())
                    .a(httpClient)
                    .a(d.b.a.a_2.a(gson))
                    .a(h.aiE())
                    .aiD();

            return retrofit.ad(BandOpenApi.class);
        }
    }

    @o("/v2/profile")
    h_2<BandUserInfo> getBandUserInfo(
            @t("access_token") String accessToken
    );

    @o("/v2/disconnect")
    b_2 disconnect(
            @t("access_token") String accessToken
    );

    @f("/v2.1/bands")
    h_2<Bands> getMyBandList(
            @t("access_token") String accessToken
    );

    /**
     * Being an int, latest_photo_count always has a value, 0 included.
     */
    @f("/v2/band/albums")
    h_2<Albums> getMyAlbumList(
            @t("access_token") String accessToken,
            @t("band_key") String bandKey,
            @t("latest_photo_count") int latestPhotoCount
    );

    /**
     * Paging variant: pass next_params.after from the previous Albums paging to get the next page.
     */
    @f("/v2/band/albums")
    h_2<Albums> getMyAlbumListAfter(
            @t("access_token") String accessToken,
            @t("band_key") String bandKey,
            @t("latest_photo_count") int latestPhotoCount,
            @t("after") String after
    );

    @f("v2/band/album/photos")
    h_2<Photos> getPhotoList(
            @t("access_token") String accessToken,
            @t("band_key") String bandKey,
            @t("photo_album_key") String photoAlbumKey
    );

    @e_2
    @o("/v2/create_photo")
    h_2<List<String>> createPhoto(
            @t("access_token") String accessToken,
            @c_2("band_key") String bandKey,
            @c_2("photo_album_key") String photoAlbumKey,
            @c_2("photos") String photos);

    /**
     * Shares the create_photo path with createPhoto; the video field takes the place of photos.
     */
    @e_2
    @o("/v2/create_photo")
    h_2<List<String>> createVideo(
            @t("access_token") String accessToken,
            @c_2("band_key") String bandKey,
            @c_2("photo_album_key") String photoAlbumKey,
            @c_2("video") String video);

    @o("/v2/sticker/get_using_pack")
    h_2<MyUsingPackResponse> getUsingPack(
            @t("access_token") String accessToken,
            @t("country") String countryCode,
            @t("language") String languageCode);

    /**
     * next_params.after is the cursor for getMyAlbumListAfter, and band_key travels with it.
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
     * Video and Photo take values only through their constructors; their fields are
     * package-private with no getters.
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
