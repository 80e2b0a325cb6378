/*
 * Rebuilds each request with its own scheme, host, method and body before passing it on, so the
 * request sent carries the same values as the original.
 */
package app.net;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class HostRewriteInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        HttpUrl url = original.url().newBuilder().scheme(original.url().scheme())
                .host(original.url().host()).build();
        return chain.proceed(original.newBuilder().method(original.method(),
                original.body()).url(url).build());
    }
}
