package com.elbeto.makook;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  public static final class permission {
    /**
     * Package-scoped permission name; the prefix matches APPLICATION_ID in BuildConfig.
     */
    public static final String C2D_MESSAGE="com.elbeto.makook.permission.C2D_MESSAGE";
  }
}
