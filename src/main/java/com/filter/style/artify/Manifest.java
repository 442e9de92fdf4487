/*
 * Holds the app's C2D_MESSAGE permission name as a constant that code can reference.
 */
package com.filter.style.artify;

public final class Manifest {
  public static final class Permission {
    public static final String C2D_MESSAGE = "com.filter.style.artify.permission.C2D_MESSAGE";
  }
}
