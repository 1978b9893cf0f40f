/*
 * String constants; LIKES names the likes list group that AppHelper.like clears after each like.
 */
package com.telnenor.wallpaper;

public interface AppKeys {

    String POPULAR = "popularity";
    String SKU_PREMIUM = "premium";
    String LAST = "last";
    String LIKES = "like";
    String SKU_AUTO_RIGHT_1 = "auto_right_1";
    String SKU_AUTO_RIGHT_3 = "auto_right_3";
    String SKU_AUTO_RIGHT_5 = "auto_right_5";
}
