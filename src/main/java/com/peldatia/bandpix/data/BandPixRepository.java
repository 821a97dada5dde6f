/*
 * Wraps the token endpoint and the band API behind RxJava streams and keeps the credentials in
 * AppPreferences. Each authenticated call reads the stored access token through
 * getAccessTokenObservable and passes it to a request function. If the request fails with a 401,
 * or with a 403 whose body names insufficient_scope, the token is refreshed once and the request
 * runs again with the new token. A failed refresh resets the stored credentials and can post an
 * AuthException on the error bus, so other parts of the app can react to a lost session. A call
 * made before any token is stored fails with AuthException.
 */
package com.peldatia.bandpix.data;

import android.text.TextUtils;
import android.util.Base64;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import com.peldatia.util.RxBus;
import com.peldatia.bandpix.data.model.AuthResponse;
import com.peldatia.bandpix.data.model.BandUserInfo;
import com.peldatia.bandpix.data.model.ErrorResponse;
import com.peldatia.bandpix.data.model.MyUsingPackResponse;
import com.peldatia.bandpix.data.preferences.AppPreferences;
import com.peldatia.bandpix.data.remote.AuthApi;
import com.peldatia.bandpix.data.remote.BandOpenApi;
import com.peldatia.bandpix.data.remote.HttpResponseException;
import com.peldatia.bandpix.features.bandlist.model.BandInfo;
import com.peldatia.bandpix.features.bandlist.model.PhotoInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Locale;

public class BandPixRepository {

    /**
     * Both values are joined as key:secret and Base64-encoded into the Basic Authorization header
     * sent with every token request.
     */
    private static final String APP_KEY = "YOUR_CLIENT_ID";
    private static final String APP_SECRET = "YOUR_CLIENT_SECRET";

    private final AuthApi authApi;
    private final BandOpenApi bandOpenApi;
    private final AppPreferences appPreferences;
    /**
     * Receives AuthException instances when the session cannot be recovered; each is posted in
     * addition to the error the caller's stream emits.
     */
    private final RxBus errorBus;


    public BandPixRepository(AuthApi authApi, BandOpenApi bandOpenApi, AppPreferences appPreferences, RxBus errorBus) {
        this.authApi = authApi;
        this.bandOpenApi = bandOpenApi;
        this.appPreferences = appPreferences;
        this.errorBus = errorBus;
    }

    public Observable<AuthResponse> exchangeAuthCode(String authCode) {
        // NO_WRAP keeps the encoded credentials on one line, because a line break inside a header
        // value would corrupt the header.
        String authorization = "Basic " + Base64.encodeToString((APP_KEY + ":" + APP_SECRET).getBytes(), Base64.NO_WRAP);

        // The response is stored before downstream subscribers receive it, so requests chained
        // after this one read the new token.
        return authApi.getAccessToken(authCode, "authorization_code", authorization)
                .doOnNext(this::storeAccessToken);
    }

    private void storeAccessToken(AuthResponse authResponse) throws Exception {
        appPreferences.getAccountPreferences().setAuthResponse(authResponse);
    }

    /**
     * needRefreshToken only decides whether a failed refresh is posted to the error bus; the
     * refresh and retry happen either way. The retry runs the request only once, so if the retried
     * request fails again, that error reaches the caller without another refresh.
     */
    public <T> Observable<T> callWithAuth(Function<String, Observable<T>> request, boolean needRefreshToken) {
        return getAccessTokenObservable()
                .flatMap(request)
                .onErrorResumeNext((Throwable error) -> retryOnAuthError(needRefreshToken, request, error));
    }

    public Observable<List<PhotoInfo>> getPhotoList(String bandKey, String photoAlbumKey) {
        return callWithAuth(accessToken-> fetchPhotoList(bandKey,photoAlbumKey,accessToken),true);
    }

    public Observable<List<String>> createVideo(String bandKey, String photoAlbumKey, BandOpenApi.Video video){
        // The body is serialized once when the call is built, so a retry after a refresh sends the
        // same JSON.
        String videoJson = new Gson().toJson(video,new TypeToken<BandOpenApi.Video>(){}.getType());
        return callWithAuth(accessToken-> createVideoRequest(bandKey,photoAlbumKey,videoJson,accessToken),true);

    }
    public Observable<List<String>> createPhotos(String bandKey, String photoAlbumKey, List<BandOpenApi.Photo> photoList){
        // The TypeToken keeps the list's element type so Gson serializes each Photo with its own
        // fields.
        String photoJson = new Gson().toJson(photoList,new TypeToken<List<BandOpenApi.Photo>>(){}.getType());
        return callWithAuth(accessToken-> createPhotoRequest(bandKey,photoAlbumKey,photoJson,accessToken),true);
    }

    /**
     * after is passed through to the API unchanged for pages past the first; getAlbumsFirstPage is
     * the variant without it.
     */
    public Observable<BandOpenApi.Albums> getAlbums(String bandKey, int limit,  String after) {
        return callWithAuth(accessToken-> fetchAlbumListAfter(bandKey, limit, after, accessToken),true);
    }


    public Observable<BandOpenApi.Albums> getAlbumsFirstPage(String bandKey, int limit) {
        return callWithAuth(accessToken -> fetchAlbumList(bandKey, limit, accessToken),true);
    }

    /**
     * Only checks that a non-empty access token is stored and does not check it against the
     * server.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(appPreferences.getAccountPreferences().getAccessToken());
    }

    public Observable<List<BandInfo>> getBandList() {
        return callWithAuth(accessToken -> fetchBandList(accessToken),true);
    }

    public Observable<BandUserInfo> getBandUserInfo() {
        return callWithAuth(accessToken -> fetchBandUserInfo(accessToken),true);
    }

    /**
     * Same token, retry and refresh flow as callWithAuth but for a Completable. handleAuthError
     * always refreshes with needRefreshToken false, so a failed refresh here is never posted to
     * the error bus.
     */
    public Completable disconnect() {

        Function<String, CompletableSource> request = accessToken -> disconnectBand(accessToken);

        return getAccessTokenObservable()
                .flatMapCompletable(request)
                .onErrorResumeNext(error -> handleAuthError(request, error));
    }

    public Observable<MyUsingPackResponse> getUsingPack() {
        // The locale is read when getUsingPack is called, not when the stream is subscribed.
        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();

        // false: a failed refresh for this call still clears the stored credentials but posts
        // nothing to the error bus.
        return callWithAuth(accessToken -> fetchUsingPack(country, language, accessToken), false);
    }

    public Observable<String> getAccessTokenObservable() {

        // Deferred through create so the stored token is read at each subscription, not when the
        // Observable is built.
        return Observable.create(emitter -> emitAccessToken(emitter));
    }

    private Observable<List<PhotoInfo>> fetchPhotoList(String bandkey, String photoAlbumKey, String accessToken) throws Exception {
        return bandOpenApi.getPhotoList(accessToken,bandkey,photoAlbumKey).map(new Function<BandOpenApi.Photos, List<PhotoInfo>>() {
            @Override
            public List<PhotoInfo> apply(BandOpenApi.Photos photoInfos) throws Exception {
                return photoInfos.getPhotoInfoList();
            }
        });

    }

    private Observable<List<String>> createVideoRequest(String bandkey, String photoAlbumKey, String jsonBody, String accessToken) throws Exception {
        return bandOpenApi.createVideo(accessToken,bandkey,photoAlbumKey,jsonBody);
    }

    private Observable<List<String>> createPhotoRequest(String bandKey, String photoAlbumKey, String photoList, String accessToken) throws Exception{
        return bandOpenApi.createPhoto(accessToken,bandKey,photoAlbumKey,photoList);
    }

    private Observable fetchAlbumList(String bandKey, int limit, String accessToken) throws Exception {
        return bandOpenApi.getMyAlbumList(accessToken, bandKey, limit);
    }


    private Observable fetchAlbumListAfter(String bandKey, int limit, String after, String accessToken) throws Exception {
        return bandOpenApi.getMyAlbumListAfter(accessToken, bandKey, limit, after);
    }

    private CompletableSource disconnectBand(String accessToken) throws Exception {
        return bandOpenApi.disconnect(accessToken);
    }

    private Observable<BandUserInfo> fetchBandUserInfo(String accessToken) throws Exception {
        return bandOpenApi.getBandUserInfo(accessToken);
    }

    private Observable<List<BandInfo>> fetchBandList(String accessToken) throws Exception{
        return bandOpenApi.getMyBandList(accessToken)
                .map(BandPixRepository::extractBandList);
    }

    private Observable fetchUsingPack(String country, String language, String accessToken) throws Exception {
        return bandOpenApi.getUsingPack(accessToken, country, language);
    }

    private void emitAccessToken(ObservableEmitter<String> emitter) throws Exception {
        String accessToken = appPreferences.getAccountPreferences().getAccessToken();

        // When the token is empty or null, the same AuthException instance is emitted to this
        // subscriber and also posted to the bus, whatever needRefreshToken is. Because it is not
        // an HttpResponseException, the retry handlers pass it on without trying a refresh.
        if (TextUtils.isEmpty(accessToken)) {
            AuthException error = new AuthException();

            emitter.onError(error);
            errorBus.post(error);
        } else {
            emitter.onNext(accessToken);
            emitter.onComplete();
        }
    }

    /**
     * Allows one refresh and retry only for an HttpResponseException with code 401, or code 403
     * whose JSON error field equals insufficient_scope ignoring case. Every other error is
     * re-emitted unchanged.
     */
    private ObservableSource retryOnAuthError(final boolean needRefreshToken, final Function request, Throwable error) throws Exception {
        timber.log.Timber.d(error, "callWithAuth error");

        if (error instanceof HttpResponseException) {
            HttpResponseException httpException = (HttpResponseException) error;
            int code = httpException.getCode();
            String errorBody = httpException.getBody();

            if (code == 401) { // 401 unauthorized
                return refreshAccessToken(needRefreshToken)
                        .flatMap(request);
            } else if (code == 403) { // 403 forbidden
                // Gson may throw on a malformed body or return null on an empty one; either way
                // the code falls through and re-emits the original error.
                try {
                    ErrorResponse errorResponse = new Gson().fromJson(errorBody, ErrorResponse.class);

                    // Example: a 403 with body {"error":"INSUFFICIENT_SCOPE"} matches here, while
                    // {"error":"forbidden"} reaches the error below.
                    if (errorResponse != null && "insufficient_scope".equalsIgnoreCase(errorResponse.error)) {
                        return refreshAccessToken(needRefreshToken)
                                .flatMap(request);
                    }
                } catch (Exception ignored) {

                }

                return Observable.error(error);
            }
            return Observable.error(error);

        } else {
            return Observable.error(error);
        }

    }

    /**
     * Completable counterpart of retryOnAuthError, used by disconnect. It follows the same 401 and
     * insufficient_scope rules but always refreshes with needRefreshToken false.
     */
    private CompletableSource handleAuthError(Function request, Throwable error) throws Exception {
        timber.log.Timber.d(error, "callWithAuth error");

        if (error instanceof HttpResponseException) {
            HttpResponseException httpException = (HttpResponseException) error;
            int code = httpException.getCode();
            String errorBody = httpException.getBody();

            if (code == 401) { // 401 unauthorized
                return refreshAccessToken(false)
                        .flatMapCompletable(request);
            } else if (code == 403) { // 403 forbidden
                try {
                    ErrorResponse errorResponse = new Gson().fromJson(errorBody, ErrorResponse.class);

                    if (errorResponse != null && "insufficient_scope".equalsIgnoreCase(errorResponse.error)) {
                        return refreshAccessToken(false)
                                .flatMapCompletable(request);
                    }
                } catch (Exception ignored) {

                }

                return Completable.error(error);
            }
            return Completable.error(error);

        } else {
            return Completable.error(error);
        }

    }

    /**
     * Observable.just reads the refresh token when this method is called, not at subscription
     * time.
     */
    private Observable<String> refreshAccessToken(boolean needRefreshToken) {
        return Observable.just(appPreferences.getAccountPreferences().getRefreshToken())
                .flatMap(new Function<String, Observable<AuthResponse>>() {
                    @Override
                    public Observable<AuthResponse> apply(String refreshToken) throws Exception {
                        // The old access token is cleared before the request, so after a failed
                        // refresh isLoggedIn returns false and later calls fail at once with
                        // AuthException.
                        appPreferences.getAccountPreferences().clearAccessToken();

                        // With no refresh token, no request is sent; the AuthException goes
                        // through handleRefreshError, which posts it only when needRefreshToken is
                        // true.
                        if (TextUtils.isEmpty(refreshToken)) {
                            return Observable.error(new AuthException());
                        }

                        String authorization = "Basic " + Base64.encodeToString((APP_KEY + ":" + APP_SECRET).getBytes(), Base64.NO_WRAP);

                        return authApi.refreshToken(refreshToken, "refresh_token", authorization);
                    }
                })
                .doOnNext(authResponse -> {
                    // Saving the new response here means later calls read the refreshed access
                    // token from preferences.
                    storeRefreshedToken(authResponse);
                })
                .doOnError(error -> {
                    handleRefreshError(needRefreshToken, error);
                })
                .map(BandPixRepository::extractAccessToken);
    }

    private void storeRefreshedToken(AuthResponse response) throws Exception {
        appPreferences.getAccountPreferences().setAuthResponse(response);
    }

    private static List extractBandList(BandOpenApi.Bands bands) throws Exception{
        return bands.getBandList();
    }

    private static String extractAccessToken(AuthResponse authResponse) throws Exception {
        return authResponse.getAccessToken();
    }

    /**
     * Any refresh failure wipes the stored auth response, and the error still travels on to the
     * caller. Posting happens only when needRefreshToken is true: an AuthException is posted as it
     * is, and an HTTP 400 or 401 from the token endpoint is posted as a new AuthException. Other
     * HTTP codes and non-HTTP errors are not posted.
     */
    private void handleRefreshError(boolean needRefreshToken, Throwable error) throws Exception {
        appPreferences.getAccountPreferences().setAuthResponse(null);

        if (needRefreshToken) {
            if (error instanceof AuthException) {
                errorBus.post(error);
            } else if (error instanceof HttpResponseException) {
                int code = ((HttpResponseException) error).getCode();
                if (401 == code || 400 == code) {
                    errorBus.post(new AuthException());
                }
            }
        }
    }
}
