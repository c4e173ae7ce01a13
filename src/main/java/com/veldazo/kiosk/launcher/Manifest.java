/*
 * Holds the string name of the app's custom permission for use in code.
 */
package com.veldazo.kiosk.launcher;

public final class Manifest
{
  public static final class permission
  {
    /** Allows management tasks clipping. */
    public static final java.lang.String CLIP_TASKS = "com.veldazo.kiosk.permission.CLIP_TASKS";
  }
}
