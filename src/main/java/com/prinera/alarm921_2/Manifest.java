/*
 * Holds three custom permission names, each prefixed with the application package, as constants in
 * the nested permission class.
 */
package com.prinera.alarm921_2;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.prinera.alarm921_2.permission.C2D_MESSAGE";
    public static final String JPUSH_MESSAGE="com.prinera.alarm921_2.permission.JPUSH_MESSAGE";
    public static final String MIPUSH_RECEIVE="com.prinera.alarm921_2.permission.MIPUSH_RECEIVE";
  }
}
