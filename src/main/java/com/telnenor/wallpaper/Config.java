/*
 * Holds the application identifier constant.
 */
package com.telnenor.wallpaper;

public interface Config {

    String APP_ID = "1016";
}
