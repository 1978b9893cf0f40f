/*
 * Holds one app entry, either read from JSON through the @SerializedName keys or built in code
 * with the six-argument constructor, and orders entries by reward. The isApp flag records which
 * path made the object: the no-argument constructor, which Gson uses when deserializing, leaves it
 * true, while the six-argument constructor sets it false.
 */
package com.telnenor.wallpaper.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class App implements Comparable<App>{
    /**
     * Sorts higher rewards first: with rewards 5 and 3, comparing the 5 entry to the 3 entry
     * returns -1, so a sorted list puts it ahead, and equal rewards return 0.
     */
    @Override
    public int compareTo(App o) {
        if (getReward()>o.getReward())
            return -1;
        if (getReward()<o.getReward())
            return 1;

        return 0;
    }

    @Expose
    @SerializedName("id")
    private Long id;

    public Long getId() {
        return id;
    }

    @Expose
    @SerializedName("package_name")
    private String packageName;

    public String getPackageName() {
        return packageName;
    }

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("icon_url")
    private String iconUrl;

    @Expose
    @SerializedName("reward")
    private int reward;

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getReward() {
        return reward;
    }

    private boolean isApp=true;

    public boolean isApp() {
        return isApp;
    }


    public App(){
        isApp=true;
    }


    private String info;

    public String getInfo() {
        return info;
    }

    private int icon;

    public int getIcon() {
        return icon;
    }

    public App(String url, String name, String info, int icon,String packageName,int reward) {
        this.url = url;
        this.name = name;
        this.info = info;
        this.reward=reward;
        this.icon = icon;
        this.packageName=packageName;
        isApp=false;
    }
}
