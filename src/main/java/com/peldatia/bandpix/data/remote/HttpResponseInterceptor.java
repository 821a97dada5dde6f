package com.peldatia.bandpix.data.remote;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Interceptor;

public class HttpResponseInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        int statusCode = response.code();
        // Only exactly 200 passes; any other code, other 2xx included, throws
        // HttpResponseException.
        if (statusCode == 200) {
            // 모든 정상 응답(HTTP 200)은 그대로 전달한다.
            return response;
        } else {
            // 서버 응답 에러 처리
            String body = null;
            try {
                body = response.body().string();
            } catch(IOException e) {
                // body를 읽을 수 없는 경우 그대로 통과
            }
            // body is null when reading it failed.
            throw new HttpResponseException(statusCode, body);
        }
    }
}
