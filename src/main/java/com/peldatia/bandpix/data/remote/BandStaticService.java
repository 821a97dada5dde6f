package com.peldatia.bandpix.data.remote;

import b.a.b.b_2;
import b.a.e_2;
import b.a.h_2;

import com.peldatia.bandpix.features.base.TaskCallback;
import com.peldatia.util.IoUtil;

import d.a.a.h;
import d.c.f;
import d.c.w;
import d.r;
import d.s;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.a.a_2;
import okhttp3.ad;
import okhttp3.x;

public class BandStaticService {

    public interface Service {
        @w
        @f("band/sticker/v2/{packNo}/shop/pack?resolution_type=xhdpi")
        h_2<r<ad>> downloadPack(@d.c.s("packNo") int packNo);

        @w
        @f("/band/sticker/v2/{packNo}/tab/on?resolution_type=xhdpi")
        h_2<r<ad>> downloadTabOn(@d.c.s("packNo") int packNo);

        @w
        @f("/band/sticker/v2/{packNo}/tab/off?resolution_type=xhdpi")
        h_2<r<ad>> downloadTabOff(@d.c.s("packNo") int packNo);
    }

    /**
     * HttpResponseInterceptor is not added, so error statuses come back as responses and download
     * checks them itself.
     */
    public static Service create() {
        a_2 loggingInterceptor = new a_2();
        loggingInterceptor.a(a_2.a_3.NONE);

        x httpClient = new x.a_2()
                .a(loggingInterceptor)
                .d(10L, TimeUnit.SECONDS)
                .e(20L, TimeUnit.SECONDS)
                .f(20L, TimeUnit.SECONDS)
                .aeD();

        s retrofit = new s.a_2()
                .gQ("https://static.cdn.example")
                .a(httpClient)
                .a(h.aiE())
                .aiD();

        return retrofit.ad(Service.class);
    }

    /**
     * callback may be null; the file is still written and only the notifications are skipped.
     */
    public static b_2 download(h_2<r<ad>> obsResponse, final File file, final TaskCallback<File> callback) {
        return obsResponse
                .d(b.a.h.a_2.acs())
                .c(response -> h_2.a(emitter -> {
                    // A response failing Vd() ends the stream with HttpResponseException carrying
                    // the aeR() value, and nothing is written.
                    if (!response.Vd()) {
                        emitter.onError(new HttpResponseException(response.aeR()));
                        return;
                    }

                    try {
                        downloadBody(response.aiC(), file, emitter);
                        // onComplete runs only after downloadBody returns, so onSuccess never
                        // fires after an IOException.
                        emitter.onComplete();
                    } catch (IOException e) {
                        emitter.onError(e);
                    }
                }))
                .b(100L, TimeUnit.MILLISECONDS)
                .c(b.a.a.b.a_2.abL())
                .a(progress -> {
                    if (callback != null) {
                        callback.onProgress(progress);
                    }
                }, e -> {
                    if (callback != null) {
                        callback.onError(e);
                    }
                }, () -> {
                    if (callback != null) {
                        callback.onSuccess(file);
                    }
                });
    }

    private static void downloadBody(ad body, File file, e_2<? super Integer> observer) throws IOException {
        InputStream is = null;
        byte data[] = new byte[4096];
        long total = 0;
        int count, progress = -1;
        int progressTemp;
        OutputStream os = null;

        try {
            long fileSize = body.adL();
            is = body.aeZ();
            os = new FileOutputStream(file);
            // Progress is a percentage rounded up: with fileSize 10000, a first read of 4096 bytes
            // gives ceil(40.96) = 41. It is emitted only when it changes, and never when fileSize
            // is 0 or negative.
            while ((count = is.read(data)) != -1) {
                os.write(data, 0, count);
                if (fileSize > 0) {
                    total += count;
                    progressTemp = (int) Math.ceil(total * 100d / fileSize);
                    if (progressTemp != progress) {
                        observer.bC(progress = progressTemp);
                    }
                }
            }
        } finally {
            // Both closes run even when read or write throws; the IOException then reaches the
            // catch in download.
            IoUtil.closeQuietly(is);
            IoUtil.closeQuietly(os);
        }
    }
}
