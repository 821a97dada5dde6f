package com.peldatia.bandpix.data.remote;

import java.io.IOException;

import okhttp3.ac;
import okhttp3.u;

public class HttpResponseInterceptor implements u {
    @Override
    public ac intercept(u.a_2 chain) throws IOException {
        ac response = chain.b(chain.aek());
        int statusCode = response.aeR();
        // Only exactly 200 passes; any other code, other 2xx included, throws
        // HttpResponseException.
        if (statusCode == 200) {
            // 모든 정상 응답(HTTP 200)은 그대로 전달한다.
            return response;
        } else {
            // 서버 응답 에러 처리
            String body = null;
            try {
                body = response.aeT().afc();
            } catch(IOException e) {
                // body를 읽을 수 없는 경우 그대로 통과
            }
            // body is null when reading it failed.
            throw new HttpResponseException(statusCode, body);
        }
    }
}
