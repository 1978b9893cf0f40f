/*
 * Maps one like record from JSON: user id, wallpaper id and whether it is a like; a missing like
 * key leaves the boolean false.
 */
package com.telnenor.wallpaper.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Like {

    @Expose
    @SerializedName("user_id")
    private Long userId;
    @Expose
    @SerializedName("wallpaper_id")
    private Long wallpaperId;
    @Expose
    @SerializedName("like")
    private boolean like;

    public Long getUserId() {
        return userId;
    }

    public Long getWallpaperId() {
        return wallpaperId;
    }

    public boolean isLike() {
        return like;
    }
}
