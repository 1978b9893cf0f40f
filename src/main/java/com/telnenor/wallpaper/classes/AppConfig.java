/*
 * Maps the configuration JSON onto a user, an optional new version URL, a category list, and
 * recommended and ad app lists. Gson uses the implicit no-argument constructor, so a key absent
 * from the JSON keeps its initializer: the lists stay empty rather than null, and newVersionUrl
 * stays null.
 */
package com.telnenor.wallpaper.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {

    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("user")
    private User user;

    @Expose
    @SerializedName("new_version_url")
    private String newVersionUrl=null;

    @Expose
    @SerializedName("categories")
    private List<Category> categories = new ArrayList<>();

    @Expose
    @SerializedName("recommended_apps")
    private List<App> recommendedApps= new ArrayList<>();

    @Expose
    @SerializedName("ad_apps")
    private List<App> adApps= new ArrayList<>();

    public User getUser() {
        return user;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public String getNewVersionUrl() {
        return newVersionUrl;
    }

    public List<App> getRecommendedApps() {
        return recommendedApps;
    }

    public List<App> getAdApps() {
        return adApps;
    }
}
