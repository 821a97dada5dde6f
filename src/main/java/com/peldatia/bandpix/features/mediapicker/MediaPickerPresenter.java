/*
 * Decodes image files off the main thread and delivers the bitmaps to an attached preview view.
 * Each load builds an RxJava stream that takes the file path from a URI and decodes it on the io
 * scheduler, then switches to the main thread before calling the view. Every subscription is added
 * to one CompositeDisposable, and detachView clears it so results stop reaching a view that has
 * gone away.
 */
package com.peldatia.bandpix.features.mediapicker;

import android.graphics.Bitmap;
import android.net.Uri;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

import com.peldatia.bandpix.features.base.BasePresenter;
import com.peldatia.util.ImageUtil;

import java.util.List;

public class MediaPickerPresenter extends BasePresenter<CollagePreviewView> {

    private CompositeDisposable disposables;

    public MediaPickerPresenter() {
        disposables = new CompositeDisposable();
    }

    private static Bitmap decodeBitmap(int requestSize, Uri uri) throws Exception {
        // uri.getPath() is used as a file-system path, and the same size is passed as both the
        // width and the height bound.
        return ImageUtil.decodeSampledBitmap(uri.getPath(), requestSize, requestSize);
    }

    private Observable<Bitmap> buildBitmapObservable(Uri path, int size) {
        return Observable.just(path)
                .map((Uri uri) -> decodeBitmap(size, uri))
                .subscribeOn(Schedulers.io());
    }

    private static Bitmap decodeScaledBitmap(int requestSize, Uri uri) throws Exception {
        return ImageUtil.decodeSampledBitmap(uri.getPath(), requestSize, requestSize);
    }

    /**
     * toList waits for every file and emits one list in input order; if any decode throws, the
     * Single fails and no partial list is delivered.
     */
    private Single<List<Bitmap>> buildBitmapsObservable(List<Uri> paths, int size) {
        return Observable.fromIterable(paths)
                .map((Uri path) -> decodeScaledBitmap(size, path))
                .toList()
                .subscribeOn(Schedulers.io());
    }

    private static void onLoadError(Throwable throwable) throws Exception {
        Timber.d(throwable, "onError");
    }

    private static void onLoadListError(Throwable throwable) throws Exception {
        Timber.d(throwable, "onError");
    }

    private static void onLoadCompleted() throws Exception {
        Timber.e("onCompleted");
    }

    @Override
    public void attachView(CollagePreviewView mvpView) {
        super.attachView(mvpView);
    }

    public void loadBitmap(Uri uri, int size) {
        checkViewAttached();

        // getView() is evaluated when subscribe runs, so the view attached at call time gets the
        // result; the one-item stream then completes, which triggers onLoadCompleted.
        disposables.add(
                buildBitmapObservable(uri, size)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(getView()::showImage,
                                throwable -> onLoadError(throwable),
                                () -> onLoadCompleted()));

    }

    public void loadBitmaps(List<Uri> uris, int size) {
        checkViewAttached();
        disposables.add(
                buildBitmapsObservable(uris, size)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(getView()::showImages,
                                throwable -> onLoadListError(throwable))
        );
    }

    @Override
    public void detachView() {
        super.detachView();
        // clear, unlike dispose, leaves the composite usable, so the presenter can be attached and
        // load again.
        disposables.clear();

    }
}
