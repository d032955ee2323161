package com.dorravik.sports.mvp.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the common parameters that its Builder collects to each request. None is named anywhere,
 * so the request goes on as it is.
 */
public class CommonParamsInterceptor implements Interceptor {

    private CommonParamsInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request);
    }

    public static class Builder {

        public CommonParamsInterceptor build() {
            return new CommonParamsInterceptor();
        }
    }
}
