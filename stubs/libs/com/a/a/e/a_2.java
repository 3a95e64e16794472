// Stand-in for Stetho's OkHttp 2 interceptor (ProGuard name com.a.a.e.a_2 = com.facebook.stetho.okhttp.
// StethoInterceptor), dev mode only: passes every request on unchanged.
package com.a.a.e;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class a_2 implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
