package com.seltenix.template;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * The permission name starts with the application id, so it differs per package.
   */
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.telvinor.wnjl.permission.JPUSH_MESSAGE";
  }
}
