package com.jalvidor.wxj;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
