/*
 * Lazily builds one shared Retrofit instance with Gson conversion and a main-thread callback
 * executor. Because callbacks run on the main thread, Retrofit callbacks may touch views directly.
 */
package com.alridex.veda.retrofit;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The Retrofit client of the school portal; callbacks run on the main thread. */
public class ApiClient {
    private static final String BASE_URL = "https://www.school-portal.example/";
    private static Retrofit retrofit;

    /**
     * Every call after the first returns that first instance, so the base URL, converter and
     * executor are fixed once the client is built.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            // Retrofit finds the main thread by itself only on Dalvik; the handler makes it explicit.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit;
    }
}
