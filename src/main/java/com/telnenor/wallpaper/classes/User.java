/*
 * Holds a user as read from JSON: id, device id, a list of package names and an int autoRight.
 * Only getters exist, so deserialization sets the fields; an absent packages key leaves null and
 * an absent auto_right leaves 0.
 */
package com.telnenor.wallpaper.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class User {

    @Expose
    @SerializedName("id")
    private Long id;
    @Expose
    @SerializedName("device_id")
    private String deviceId;
    @Expose
    @SerializedName("packages")
    private List<String> packages;

    @Expose
    @SerializedName("auto_right")
    private int autoRight;

    public Long getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public List<String> getPackages() {
        return packages;
    }

    public int getAutoRight() {
        return autoRight;
    }
}
