package com.dravilix.socialnetworklocker;

/**
 * Automatic build config class
 */
public final class BuildConfig {
  /** Whether the build type is debug. */
  public static final boolean DEBUG = false;
}
