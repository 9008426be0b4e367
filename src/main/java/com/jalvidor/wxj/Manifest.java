/*
 * Holds the name of the app's own permission for push messages.
 */
package com.jalvidor.wxj;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.jalvidor.wxj.permission.JPUSH_MESSAGE";
  }
}
