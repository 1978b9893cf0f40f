/*
 * Server endpoint constants: the API base joined with each action name, a separate storage base
 * for images, and path segments for the small, middle, big and original image sizes.
 */
package com.telnenor.wallpaper;

public interface AppUrl {

    String API = "https://api.example/wallpaper/";
    String STORAGE = "https://images.example/wallpaper/";
    String GET_WALLPAPER = API + "getWallpaper";
    String GOOGLE_PURCHASE = API + "googlePurchase";
    String GET_APP_CONFIG = API + "getAppConfig";
    String ADD_PACKAGES = API + "addPackages";
    String SET_LIKED = API + "setLiked";
    String SET_USED = API + "setUsed";
    String SET_SHARED = API + "setShared";
    String SET_VIEW = API + "setView";
    String SMALL = "/small";
    String MIDDLE = "/middle";
    String BIG = "/big";
    String ORI = "/ori";
    String ADD_AUTO = API + "addAuto";


}
