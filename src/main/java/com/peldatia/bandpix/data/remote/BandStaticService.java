/*
 * Downloads sticker pack images from a static server into files while reporting progress. create()
 * builds a Service whose calls stream raw bodies. download() subscribes to one of them and copies
 * the body into the file on an I/O thread through downloadBody. It relays percent progress, errors
 * and success to a TaskCallback on the Android main thread.
 */
package com.peldatia.bandpix.data.remote;

import io.reactivex.disposables.Disposable;
import io.reactivex.Emitter;
import io.reactivex.Observable;

import com.peldatia.bandpix.AppConfig;
import com.peldatia.bandpix.features.base.TaskCallback;
import com.peldatia.util.IoUtil;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.Response;
import retrofit2.Retrofit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.ResponseBody;
import okhttp3.OkHttpClient;

public class BandStaticService {

    public interface Service {
        @Streaming
        @GET("band/sticker/v2/{packNo}/shop/pack?resolution_type=xhdpi")
        Observable<Response<ResponseBody>> downloadPack(@retrofit2.http.Path("packNo") int packNo);

        @Streaming
        @GET("/band/sticker/v2/{packNo}/tab/on?resolution_type=xhdpi")
        Observable<Response<ResponseBody>> downloadTabOn(@retrofit2.http.Path("packNo") int packNo);

        @Streaming
        @GET("/band/sticker/v2/{packNo}/tab/off?resolution_type=xhdpi")
        Observable<Response<ResponseBody>> downloadTabOff(@retrofit2.http.Path("packNo") int packNo);
    }

    public static Service create() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .build();

        // No converter factory is added because Retrofit's built-in converters already deliver
        // ResponseBody. The client also skips HttpResponseInterceptor, so non-2xx responses reach
        // download() as Response objects.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.server("https://static.cdn.example"))
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        return retrofit.create(Service.class);
    }

    /**
     * The returned Disposable cancels the download. The callback may be null; the download then
     * still runs and only the notifications are skipped.
     */
    public static Disposable download(Observable<Response<ResponseBody>> obsResponse, final File file, final TaskCallback<File> callback) {
        // sample passes on only the latest progress value in each 100 ms window, so the callback
        // can skip percentages. observeOn then moves all three callbacks to the main thread.
        return obsResponse
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .concatMap(response -> Observable.<Integer>create(emitter -> {
                    // A response failing isSuccessful() ends the stream with HttpResponseException carrying
                    // the code() value, and nothing is written.
                    if (!response.isSuccessful()) {
                        emitter.onError(new HttpResponseException(response.code()));
                        return;
                    }

                    try {
                        downloadBody(response.body(), file, emitter);
                        emitter.onComplete();
                    } catch (IOException e) {
                        emitter.onError(e);
                    }
                }))
                .sample(100L, TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(progress -> {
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

    private static void downloadBody(ResponseBody body, File file, Emitter<? super Integer> observer) throws IOException {
        InputStream is = null;
        byte data[] = new byte[4096];
        long total = 0;
        int count, progress = -1;
        int progressTemp;
        OutputStream os = null;

        try {
            // contentLength() is -1 when the size is unknown, so progress is only computed for a
            // positive size.
            long fileSize = body.contentLength();
            is = body.byteStream();
            os = new FileOutputStream(file);
            while ((count = is.read(data)) != -1) {
                os.write(data, 0, count);
                if (fileSize > 0) {
                    total += count;
                    // Rounds up to whole percent: with fileSize 10000, reads of 4096 bytes give
                    // totals 4096, 8192 and 10000, and progress 41, 82 and 100.
                    progressTemp = (int) Math.ceil(total * 100d / fileSize);
                    // progress starts at -1, so the first computed value is always emitted; later
                    // ones are emitted only when the percentage changes.
                    if (progressTemp != progress) {
                        observer.onNext(progress = progressTemp);
                    }
                }
            }
        } finally {
            IoUtil.closeQuietly(is);
            IoUtil.closeQuietly(os);
        }
    }
}
