/*
 * Holds the app's custom permission name as a string constant.
 */
package com.lordanor.wkb;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.lordanor.wkb.permission.JPUSH_MESSAGE";
  }
}
