package com.peldatia.bandpix.features.mediapicker;

import android.graphics.Bitmap;
import android.net.Uri;

import b.a.h_2;
import b.a.n;

import com.peldatia.bandpix.features.base.BasePresenter;
import com.peldatia.util.ImageUtil;

import java.util.List;

public class MediaPickerPresenter extends BasePresenter<CollagePreviewView> {

    private b.a.b.a_2 disposables;

    /**
     * One container collects the subscription of every loadBitmap and loadBitmaps call.
     */
    public MediaPickerPresenter() {
        disposables = new b.a.b.a_2();
    }

    /**
     * requestSize bounds both width and height, and only uri.getPath() is used, so the URI must
     * name a file path.
     */
    private static Bitmap decodeBitmap(int requestSize, Uri uri) throws Exception {
        return ImageUtil.decodeSampledBitmap(uri.getPath(), requestSize, requestSize);
    }

    private h_2<Bitmap> buildBitmapObservable(Uri path, int size) {
        return h_2.bD(path)
                .e((Uri uri) -> decodeBitmap(size, uri))
                .d(b.a.h.a_2.acs());
    }

    private static Bitmap decodeScaledBitmap(int requestSize, Uri uri) throws Exception {
        return ImageUtil.decodeSampledBitmap(uri.getPath(), requestSize, requestSize);
    }

    /**
     * The result is one List, so showImages is called once with every decoded bitmap rather than
     * once per image.
     */
    private n<List<Bitmap>> buildBitmapsObservable(List<Uri> paths, int size) {
        return h_2.a(paths)
                .e((Uri path) -> decodeScaledBitmap(size, path))
                .abI()
                .f(b.a.h.a_2.acs());
    }

    private static void onLoadError(Throwable throwable) throws Exception {
        e.a.a_2.d(throwable, "onError");
    }

    private static void onLoadListError(Throwable throwable) throws Exception {
        e.a.a_2.d(throwable, "onError");
    }

    private static void onLoadCompleted() throws Exception {
        e.a.a_2.e("onCompleted");
    }

    @Override
    public void attachView(CollagePreviewView mvpView) {
        super.attachView(mvpView);
    }

    /**
     * getView()::showImage evaluates getView() right here, so the view must already be attached;
     * checkViewAttached enforces that.
     */
    public void loadBitmap(Uri uri, int size) {
        checkViewAttached();

        disposables.d(
                buildBitmapObservable(uri, size)
                        .c(b.a.a.b.a_2.abL())
                        .a(getView()::showImage,
                                throwable -> onLoadError(throwable),
                                () -> onLoadCompleted()));

    }

    /**
     * Errors are only logged; the view receives nothing when a decode fails.
     */
    public void loadBitmaps(List<Uri> uris, int size) {
        checkViewAttached();
        disposables.d(
                buildBitmapsObservable(uris, size)
                        .e(b.a.a.b.a_2.abL())
                        .a(getView()::showImages,
                                throwable -> onLoadListError(throwable))
        );
    }

    @Override
    public void detachView() {
        super.detachView();
        disposables.Zv();

    }
}
