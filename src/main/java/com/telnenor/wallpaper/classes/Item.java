/*
 * Builds image URLs for one item: each getter joins a fixed base path, the name, a size segment
 * (ori, big, middle or small) and the extension from getEx(). For name "abc" and type 1,
 * getSmall() ends in "abc/small.gif", and any type other than 1 gives ".png".
 */
package com.telnenor.wallpaper.classes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Item {

    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("type")
    private Integer type;


    /**
     * type is an Integer compared with 1, so it is unboxed here and in getEx() and must not be
     * null.
     */
    public boolean isGif(){
        return type==1;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public String getOri(){
        return "https://image.wallpaper-cdn.example/wallpaper/"+name+"/ori"+getEx();
    }

    public String getBig(){
        return "https://image.wallpaper-cdn.example/wallpaper/"+name+"/big"+getEx();
    }


    public String getMiddle(){
        return "https://image.wallpaper-cdn.example/wallpaper/"+name+"/middle"+getEx();
    }


    public String getSmall(){
        return "https://image.wallpaper-cdn.example/wallpaper/"+name+"/small"+getEx();
    }

    public String getEx(){
        return type==1?".gif":".png";
    }
}
