/*
 * Builds a Retrofit client for the OAuth2 token endpoint and declares its two calls. Both post to
 * the same path and differ only in the first query value: an authorization code when obtaining a
 * token, a refresh token when renewing one. The caller supplies the grant type and the full
 * Authorization header value, and each emits one AuthResponse.
 */
package com.peldatia.bandpix.data.remote;

import io.reactivex.Observable;

import com.peldatia.bandpix.AppConfig;
import com.peldatia.bandpix.data.model.AuthResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.Retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;

public interface AuthApi {
    class Creator {
        public static AuthApi newAuthApi() {

            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            // HttpResponseInterceptor turns any status other than 200 into an
            // HttpResponseException carrying the body text, so subscribers receive an error. The
            // logging interceptor at level NONE writes nothing.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new HttpResponseInterceptor())
                    .addInterceptor(loggingInterceptor)
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .readTimeout(20L, TimeUnit.SECONDS)
                    .writeTimeout(20L, TimeUnit.SECONDS)
                    .build();

            Gson gson = new GsonBuilder()
                    .registerTypeAdapterFactory(new ItemTypeAdapterFactory())
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    .create();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(AppConfig.server("https://auth.api.example"))
                    .client(httpClient)
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            return retrofit.create(AuthApi.class);
        }
    }

    /**
     * Both parameters and the header travel with a POST that has no request body.
     */
    @POST("/oauth2/token")
    Observable<AuthResponse> getAccessToken(
            @Query("code") String authCode,
            @Query("grant_type") String grantType,
            @Header("Authorization") String authorization
    );

    @POST("/oauth2/token")
    Observable<AuthResponse> refreshToken(
            @Query("refresh_token") String refreshToken,
            @Query("grant_type") String grantType,
            @Header("Authorization") String authorization
    );
}
