/*
 * Lazily builds one Retrofit instance with no converter and returns that same instance on every
 * later call.
 */
package com.calravo.voicecameratranslator.network;

import retrofit2.Retrofit;

public class RetrofitClient {
    private static Retrofit retrofit;

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl("https://translate.googleapis.com/").build();
        }
        return retrofit;
    }
}
