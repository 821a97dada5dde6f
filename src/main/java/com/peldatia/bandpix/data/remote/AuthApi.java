package com.peldatia.bandpix.data.remote;

import b.a.h_2;

import com.peldatia.bandpix.data.model.AuthResponse;
import com.google.a.f;
import com.google.a.g;

import d.a.a.h;
import d.c.i;
import d.c.o;
import d.c.t;
import d.s;

import java.util.concurrent.TimeUnit;

import okhttp3.a.a_2;
import okhttp3.x;

public interface AuthApi {
    class Creator {
        /**
         * Same setup as BandOpenApi: HttpResponseInterceptor turns every non-200 reply into
         * HttpResponseException, and ItemTypeAdapterFactory unwraps result_code envelopes.
         */
        public static AuthApi newAuthApi() {

            a_2 loggingInterceptor = new a_2();
            loggingInterceptor.a(a_2.a_3.NONE);

            x httpClient = new x.a_2()
                    .a(new HttpResponseInterceptor())
                    .a(loggingInterceptor)
                    .d(10L, TimeUnit.SECONDS)
                    .e(20L, TimeUnit.SECONDS)
                    .f(20L, TimeUnit.SECONDS)
                    .aeD();

            f gson = new g()
                    .a(new ItemTypeAdapterFactory())
                    .eH("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    .Yc();

            s retrofit = new s.a_2()
                    .gQ("https://auth.api.example")
                    .a(httpClient)
                    .a(d.b.a.a_2.a(gson))
                    .a(h.aiE())
                    .aiD();

            return retrofit.ad(AuthApi.class);
        }
    }

    /**
     * Both token calls post to this one path. The caller's grant_type, plus the code or
     * refresh_token value, tells them apart.
     */
    @o("/oauth2/token")
    h_2<AuthResponse> getAccessToken(
            @t("code") String authCode,
            @t("grant_type") String grantType,
            @i("Authorization") String authorization
    );

    @o("/oauth2/token")
    h_2<AuthResponse> refreshToken(
            @t("refresh_token") String refreshToken,
            @t("grant_type") String grantType,
            @i("Authorization") String authorization
    );
}
