/*
 * Loads the signed-in user's active sticker packs from the repository and keeps a copy on disk for
 * when the request fails. loadPacks maps the server response to BandStickerInfo entries, writes
 * them to the cache file and emits them. On error it emits the cached list instead, or passes the
 * error on if there is no cache. The cache file stores the access token first, so a file written
 * under another account is ignored.
 */
package com.peldatia.bandpix.features.editor.sticker;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;

import com.peldatia.bandpix.BandPixApplication;
import com.peldatia.bandpix.data.BandPixRepository;
import com.peldatia.bandpix.data.model.MyUsingPackResponse;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.di.component.AppComponent;
import com.peldatia.util.FileUtil;
import com.peldatia.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BandStickerCache {
    private AppPreferences accountStore;
    private BandPixRepository packRepository;
    private File cacheFile;

    public BandStickerCache(Context context) {
        AppComponent appComponent = BandPixApplication.from(context).getComponent();
        this.accountStore = appComponent.getLocalDataSource();
        this.packRepository = appComponent.getDataRepository();
        this.cacheFile = new File(context.getCacheDir(), "band_stickers/pack.data");
    }

    private Observable<List<BandStickerInfo>> buildPackInfos(MyUsingPackResponse response) throws Exception {
        List<BandStickerInfo> infos = new ArrayList<>();
        for (MyUsingPackResponse.MyUsingPack pack : response.my_using_pack) {
            // Packs without user data, or not active, are skipped, so the result can be empty even
            // for a successful response.
            if (pack.user == null || !pack.user.is_active) {
                continue;
            }
            // Stays -1 when use_ended_at is null; otherwise it holds that date as epoch
            // milliseconds.
            long time = -1;
            if (pack.user.use_ended_at != null) {
                time = pack.user.use_ended_at.getTime();
            }
            BandStickerInfo packInfo = new BandStickerInfo(
                pack.basic.name, pack.basic.no, pack.user.display_order, time);
            infos.add(packInfo);
        }
        // The cache is rewritten on every successful fetch, on the io thread, before the list is
        // emitted.
        writeCache(infos);
        return Observable.just(infos);
    }

    private void emitCachedOrError(Throwable throwable, ObservableEmitter emitter)
        throws Exception {
        List<BandStickerInfo> cache_infos = readCache();
        if (cache_infos != null) {
            emitter.onNext(cache_infos);
        } else {
            // With no usable cache, the original request error reaches the subscriber.
            emitter.onError(throwable);
        }
        emitter.onComplete();
    }

    private ObservableSource fallbackFromError(final Throwable throwable) throws Exception {
        return Observable.create(emitter -> emitCachedOrError(throwable, emitter));
    }

    public Observable<List<BandStickerInfo>> loadPacks() {
        if (!isLoggedIn()) {
            // Without an access token nothing is fetched, and the stream completes with no items.
            return Observable.empty();
        }

        // Fetches and builds the list on the io scheduler. Any error from the request or from
        // building the list is turned into the cache fallback.
        return packRepository.getUsingPack()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .flatMap(this::buildPackInfos)
            .onErrorResumeNext(this::fallbackFromError);
    }

    public boolean isLoggedIn() {
        // TextUtils.isEmpty treats both a null and an empty token as logged out.
        return !TextUtils.isEmpty(accountStore.getAccountPreferences().getAccessToken());
    }

    public void writeCache(List<BandStickerInfo> infos) {
        if (!isLoggedIn()) {
            return;
        }

        // The band_stickers directory is created on demand so the write does not fail for a
        // missing parent.
        if (!cacheFile.getParentFile().exists()) {
            cacheFile.getParentFile().mkdirs();
        }

        String accessToken = accountStore.getAccountPreferences().getAccessToken();
        Parcel parcel = Parcel.obtain();
        try {
            // The token is written first; readCache reads it back first and compares it before
            // reading the list.
            parcel.writeString(accessToken);
            parcel.writeList(infos);
            byte[] data = parcel.marshall();
            // Locks on this instance's File object, which serializes the writes, reads and deletes
            // made through this cache.
            synchronized (cacheFile) {
                FileUtil.writeBytes(cacheFile, data, false);
            }
        } catch (IOException e) {
            // Write failures are logged and swallowed; the fetched list is still emitted.
            LogUtil.logInfo(e, "BandSticker", "BAND_STICKER_CACHE_WRITE_FAIL");
        } finally {
            parcel.recycle();
        }
    }

    public List<BandStickerInfo> readCache() {
        if (!isLoggedIn()) {
            return null;
        }
        List<BandStickerInfo> list = null;
        if (cacheFile.exists()) {
            Parcel parcel = Parcel.obtain();
            try {
                byte[] data;
                synchronized (cacheFile) {
                    data = FileUtil.readFileBytes(cacheFile);
                }
                // After unmarshalling, the data position must be reset to 0, or reads would start
                // past the end of the data.
                parcel.unmarshall(data, 0, data.length);
                parcel.setDataPosition(0);

                String stored_access_token
                    = accountStore.getAccountPreferences().getAccessToken();
                String file_access_token = parcel.readString();
                // the cache is only valid for the account that wrote it
                if (stored_access_token != null && stored_access_token.equals(file_access_token)) {
                    // The class loader lets the Parcel find the BandStickerInfo creator for each
                    // element; on a token mismatch list stays null.
                    list = parcel.readArrayList(getClass().getClassLoader());
                }
            } catch (Exception e) {
                // Any read or parse failure deletes the file, so a damaged cache is dropped and
                // the next successful fetch recreates it.
                synchronized (cacheFile) {
                    cacheFile.delete();
                }
                LogUtil.logInfo(e, "BandSticker", "BAND_STICKER_CACHE_READ_FAIL");
            } finally {
                parcel.recycle();
            }
        }
        return list;
    }
}
