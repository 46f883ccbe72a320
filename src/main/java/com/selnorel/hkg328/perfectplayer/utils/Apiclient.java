/*
 * Builds one Retrofit client for the panel's base URL, with a Gson converter, and hands out that
 * same instance on every call.
 */
package com.selnorel.hkg328.perfectplayer.utils;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Apiclient {
    private static final String BASE_URL = "http://iptv-server.example:25461/";
    private static Retrofit retrofit;

    public static Retrofit getApiClient() {
        // The client is built on first use; the tests set the field back to null so that the next
        // call builds the client again.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create()).build();
        }
        return retrofit;
    }
}
