/*
 * Declares the panel calls that Retrofit implements. Each call is a GET to player_api.php with the
 * username and password as query parameters. The user-info call returns raw JSON so the caller can
 * read the nested user_info block. The list calls use an action parameter to pick which list comes
 * back.
 */
package com.selnorel.hkg328.perfectplayer.utils;

import com.google.gson.JsonObject;
import com.selnorel.hkg328.perfectplayer.models.Category;
import com.selnorel.hkg328.perfectplayer.models.Stream;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {
    @GET("player_api.php")
    Call<JsonObject> getUserInfo(@Query("username") String username, @Query("password") String password);

    /**
     * The tests' server log shows an action such as get_live_categories arriving in this
     * parameter.
     */
    @GET("player_api.php")
    Call<List<Category>> getCategories(@Query("username") String username, @Query("password") String password, @Query("action") String action);

    @GET("player_api.php")
    Call<List<Stream>> getStreams(@Query("username") String username, @Query("password") String password, @Query("action") String action);
}
