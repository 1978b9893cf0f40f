/*
 * Defines the app's C2D_MESSAGE permission name as a string constant.
 */
package com.telnenor.wallpaper;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.telnenor.cosplayer.permission.C2D_MESSAGE";
  }
}
