/*
 * Builds the Retrofit InstallApi on the first getService call and caches it in a static field. It
 * reuses the Gson converter and RxJava2 call adapter created in the static initializer.
 */
package app.net;

import android.util.Log;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiClient {

    public static InstallApi service;
    public static Converter.Factory gsonConverterFactory;
    public static CallAdapter.Factory callAdapterFactory;

    static {
        gsonConverterFactory = new LocalGsonConverterFactory(new Gson());
        callAdapterFactory = RxJava2CallAdapterFactory.create();
    }


    public static InstallApi getService() {
        if (service == null) {
            // Interceptors run in the order they are added, so the BODY-level logger sees each
            // request before HostRewriteInterceptor rebuilds it. Connect and read timeouts are 10
            // seconds each. The xsign.api system property overrides the base URL, and Retrofit
            // requires that URL to end with a slash, as the default does.
            service = new Retrofit.Builder().client(new OkHttpClient.Builder()
                    .addInterceptor(new HttpLoggingInterceptor(message -> Log.d("lm", message)).setLevel(HttpLoggingInterceptor.Level.BODY))
                    .connectTimeout(10000, TimeUnit.MILLISECONDS)
                    .readTimeout(10000, TimeUnit.MILLISECONDS)
                    .addInterceptor(new HostRewriteInterceptor())
                    .build())
                    .baseUrl(System.getProperty("xsign.api", "https://install-api.example/dis/download_api/"))
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(callAdapterFactory)
                    .build().create(InstallApi.class);
        }
        return service;
    }
}
