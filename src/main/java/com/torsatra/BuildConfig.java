package com.torsatra;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
