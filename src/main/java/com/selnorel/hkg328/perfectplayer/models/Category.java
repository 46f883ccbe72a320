/*
 * Gson fills these two fields from the category_id and category_name keys of each category JSON
 * object, and only getters read them.
 */
package com.selnorel.hkg328.perfectplayer.models;

import com.google.gson.annotations.SerializedName;

public class Category {
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("category_name")
    private String categoryName;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
