package com.peldatia.bandpix.data.remote;

import b.a.h_2;

import com.peldatia.bandpix.AppConfig;
import com.peldatia.bandpix.data.model.ApplicationVersionInfo;
import com.google.a.g;

import d.a.a.h;
import d.b.a.a_2;
import d.c.f;
import d.c.t;
import d.s;

public interface BandPixService {
    class Creator {
        /**
         * Unlike the other clients, this one adds neither HttpResponseInterceptor nor
         * ItemTypeAdapterFactory. Non-200 replies and result_code envelopes are therefore not
         * turned into exceptions here.
         */
        public static BandPixService newBandPixService() {
            com.google.a.f gson = new g()
                    .eH("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                    .Yc();

            s retrofit = new s.a_2()
                    .gQ(AppConfig.phase.getApiBaseUrl())
                    .a(a_2.a(gson))
                    .a(h.aiE())
                    .aiD();

            return retrofit.ad(BandPixService.class);
        }
    }

    @f("appversion")
    h_2<ApplicationVersionInfo> getApplicationVersionInfo(
            @t("serviceCode") String serviceCode,
            @t("osType") String osType,
            @t("apiVersion") String apiVersion,
            @t("version") String version
    );
}
