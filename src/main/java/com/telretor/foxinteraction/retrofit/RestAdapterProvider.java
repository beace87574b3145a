/*
 * Builds one Retrofit implementation of Api for each instance. The constructor takes the base URL
 * from preferences, with a compiled default. It then creates an OkHttp client with no timeouts
 * that adds the app's language to each request, and attaches an RxJava call adapter and a Gson
 * converter. getApi returns that instance, or null when Retrofit rejected the base URL.
 */
package com.telretor.foxinteraction.retrofit;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.telretor.foxinteraction.BuildConfig;
import com.telretor.foxinteraction.retrofit.api.Api;
import com.telretor.foxinteraction.system.Preferences;
import com.telretor.foxinteraction.system.util.LocaleHelper;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestAdapterProvider {

    private String url = "https://ws.service.example/interaction/v" + BuildConfig.GESTORFOX_WS_API_VERSION + "/";
    private Context context;

    private Api api;

    public RestAdapterProvider(Context context) {
        this.context = context;

        // The value stored under key gestorfox replaces the compiled default, which is passed as
        // the second argument.
        url = new Preferences("url", context).getString("gestorfox", url);
        // Retrofit needs a base URL that ends in a slash. A stored value ending in anything else
        // gets the API version and a slash appended; for example, one ending in /v becomes /v,
        // then the version, then /.
        if(url.lastIndexOf("/") != (url.length() - 1)){
            url = url + BuildConfig.GESTORFOX_WS_API_VERSION +  "/";
        }
        this.api = buildGestorFoxApi();
    }

    private Api buildGestorFoxApi() {
        return build(Api.class, url);
    }


    private <T> T build(Class<T> myApi, String urlBase) {

        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        // Zero turns off the connect, read and write timeouts, so the client never cuts off a slow
        // transfer.
        okHttpClient.connectTimeout(0, TimeUnit.SECONDS);
        okHttpClient.readTimeout(0, TimeUnit.SECONDS);
        okHttpClient.writeTimeout(0, TimeUnit.SECONDS);

        // As a network interceptor it runs for each request sent over the wire. It sets
        // Accept-Language from LocaleHelper and keeps the original method and body.
        okHttpClient.addNetworkInterceptor(chain -> {
            Request request = chain.request();
            return chain.proceed(request.newBuilder()
                    .header("Accept-Language", LocaleHelper.Companion.getLanguage(context))
                    .method(request.method(), request.body())
                    .build());
        });

        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .baseUrl(urlBase)
                    .client(okHttpClient.build())
                    .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()))
                    .build();
            return retrofit.create(myApi);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Api getApi() {
        return api;
    }
}
