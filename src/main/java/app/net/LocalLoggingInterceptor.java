package app.net;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Logs each request and its answer under the tag, when on.
 */
public class LocalLoggingInterceptor implements Interceptor {

    public final HttpLoggingInterceptor logger;

    public LocalLoggingInterceptor(String tag, boolean on) {
        logger = new HttpLoggingInterceptor(message -> Log.d(tag, message));
        logger.setLevel(on ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return logger.intercept(chain);
    }
}
