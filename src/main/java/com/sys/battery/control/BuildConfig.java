package com.sys.battery.control;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
}
